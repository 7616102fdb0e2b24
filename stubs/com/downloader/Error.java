package com.downloader;

/** Part of the PRDownloader stand-in: what made a download fail. */
public class Error {
    private final String message;

    Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
