// Stand-in for the uni-app host's callback that hands a result back to JS: invoke delivers once and
// frees the JS callback; invokeAndKeepAlive delivers and keeps it for later results.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
