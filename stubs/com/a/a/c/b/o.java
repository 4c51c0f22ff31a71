package com.a.a.c.b;

/** Stand-in for the image library's load error (a GlideException). */
public class o extends Exception {
    public o(String message, Throwable cause) {
        super(message, cause);
    }
}
