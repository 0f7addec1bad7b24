package com.guo.duoduo.common.config;

import com.guo.duoduo.transfer.config.Constants;

/**
 * Stand-in for the transfer library's file categories (not served): each names the folder its files
 * are listed from.
 */
public enum FileCategory {
    RECEIVED(Constants.RECEIVE_PATH);

    private final String path;

    FileCategory(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
