package com.xtremelabs.utilities;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An object that can write itself out as JSON, as the file cache stores it.
 */
public interface JSONizable {
    void toJSON(OutputStream out) throws IOException;
}
