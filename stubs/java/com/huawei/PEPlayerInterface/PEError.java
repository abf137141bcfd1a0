/*
 * Stand-in for the playback engine's error record (see PEPlayer). code 1: the URL could not be
 * read (spec is the HTTP status, 0 when no answer came); 2: it timed out; 3: what was read is not
 * a playlist the engine can play.
 */
package com.huawei.PEPlayerInterface;

public class PEError {
    public final int code;
    public final int spec;

    public PEError(int code, int spec) {
        this.code = code;
        this.spec = spec;
    }

    @Override
    public String toString() {
        return "PEError{code=" + code + ", spec=" + spec + "}";
    }
}
