// Stand-in for youtubedl-android (com.github.yausername.youtubedl-android, JitPack only): YoutubeDLRequest,
// the URL(s) and the command-line options of one run.
package com.yausername.youtubedl_android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YoutubeDLRequest {
    private final List<String> urls;
    private final List<String> options = new ArrayList<>();

    public YoutubeDLRequest(String url) {
        urls = Collections.singletonList(url);
    }

    public YoutubeDLRequest(List<String> urls) {
        this.urls = new ArrayList<>(urls);
    }

    public YoutubeDLRequest addOption(String option) {
        options.add(option);
        return this;
    }

    public YoutubeDLRequest addOption(String option, String argument) {
        options.add(option);
        options.add(argument);
        return this;
    }

    public List<String> getUrls() {
        return urls;
    }

    /** The value after the option, or null when the option is absent or last. */
    public String getOption(String option) {
        int i = options.indexOf(option);
        return i >= 0 && i + 1 < options.size() ? options.get(i + 1) : null;
    }

    public boolean hasOption(String option) {
        return options.contains(option);
    }

    public List<String> buildCommand() {
        List<String> command = new ArrayList<>(options);
        command.addAll(urls);
        return command;
    }
}
