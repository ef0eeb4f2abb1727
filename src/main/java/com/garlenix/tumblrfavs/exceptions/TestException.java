/*
 * Exception carrying only an int code; ExceptionManager branches on that code to simulate
 * rate-limit and OAuth failures.
 */
package com.garlenix.tumblrfavs.exceptions;

public class TestException extends Exception {

    private int code;

    public TestException(int code) {
        super();

        this.code = code;
    }

    public int getCode(){
        return code;
    }

}
