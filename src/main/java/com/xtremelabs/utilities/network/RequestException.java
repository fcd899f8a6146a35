package com.xtremelabs.utilities.network;

/**
 * The request could not be carried out or its answer not be read. The code tells the kind of
 * failure (0 for an I/O failure, 1 where decoding the answer ran out of memory).
 */
public class RequestException extends NetworkException {
    private static final long serialVersionUID = 1L;

    private int code;

    public RequestException() {
        super();
    }

    public RequestException(String title, String description) {
        super(title, description);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
