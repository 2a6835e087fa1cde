package com.example.raccoon.dialogwidget;

import org.junit.rules.ExternalResource;

import stubserver.StubServer;

/** The local replacement server for one test: started on a free port and reached through the proxy setting. */
public final class ServerRule extends ExternalResource {
    public final StubServer server = new StubServer();

    @Override
    protected void before() {
        server.start(0);
        server.useAsProxy();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
