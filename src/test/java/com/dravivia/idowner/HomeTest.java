package com.dravivia.idowner;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServers.start();
    }

    @Test
    public void registersAndShowsRequests() {
        SignedInApp app = SignedInApp.start();
        assertEquals(5, IdOwnerGlobal.getInstance().getRequestsAsList().size());
    }
}
