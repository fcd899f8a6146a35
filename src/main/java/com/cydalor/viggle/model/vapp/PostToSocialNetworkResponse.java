/*
 * Gson-mapped result of sharing a message to Facebook and Twitter: the shared message, a list of
 * per-network outcomes and an overall submit status. The two-argument constructor stores the list
 * and the message and derives mSubmit from the per-network statuses, while the no-argument
 * constructor leaves all three fields null for Gson to fill.
 */
package com.cydalor.viggle.model.vapp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PostToSocialNetworkResponse implements Serializable {

	@SerializedName( "submit" )
	private SubmitStatus mSubmit = null;

	@SerializedName( "networks" )
	private List<NetworkDetails> mNetworks = null;

	@SerializedName( "message" )
	private String mSharedMessage = null;

	public static class NetworkDetails implements Serializable {

		@SerializedName( "name" )
		private Network mName = null;
		@SerializedName( "status" )
		private Status mStatus = Status.FAILURE;
		@SerializedName( "reason" )
		private String mFailureReason = null;

		public NetworkDetails() {
			super();
		}

		public NetworkDetails( final Network name, final Status status, final String failureReason ) {
			super();

			mName = name;
			mStatus = status;
			mFailureReason = failureReason;
		}

		public enum Status {
			SUCCESS,
			FAILURE
		}

		public enum Network {
			FACEBOOK,
			TWITTER
		}

		public Status getStatus() {
			return mStatus;
		}

	}

	private enum SubmitStatus {
		ALL,
		SOME,
		NONE
	}

	/**
	 * The emptiness check reads the field and the loop walks the parameter; the only caller passes
	 * mNetworks, so both are the same list. For example, [SUCCESS, SUCCESS] gives ALL, [FAILURE]
	 * gives NONE, [SUCCESS, FAILURE] gives SOME, and a null or empty list gives NONE.
	 */
	private SubmitStatus getSubmitStatus( final List<NetworkDetails> networks ) {
		SubmitStatus status = SubmitStatus.NONE;

		if ( mNetworks != null && !mNetworks.isEmpty() ) {
			boolean isAllOfSuccess = true;
			boolean isAllOfFail = true;

			for ( NetworkDetails network : networks ) {
				// A null status makes both flags false, so a list holding such an entry resolves
				// to SOME.
				isAllOfSuccess &= ( NetworkDetails.Status.SUCCESS == network.getStatus() );
				isAllOfFail &= ( NetworkDetails.Status.FAILURE == network.getStatus() );
			}

			if ( isAllOfSuccess ) {
				status = SubmitStatus.ALL;
			} else if ( isAllOfFail ) {
				status = SubmitStatus.NONE;
			} else {
				status = SubmitStatus.SOME;
			}
		}

		return status;
	}

	public PostToSocialNetworkResponse() {
		super();
	}

	public PostToSocialNetworkResponse( final List<NetworkDetails> networks, final String sharedMessage ) {
		super();

		mNetworks = networks;
		mSharedMessage = sharedMessage;

		mSubmit = getSubmitStatus( mNetworks );
	}

}
