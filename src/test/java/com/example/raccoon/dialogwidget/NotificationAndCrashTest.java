/*
 * Runs two flows against a stub server that is started fresh before each test, set as the HTTP
 * proxy, and stopped afterwards. The first runs the pending job with id 7 twice and expects the
 * server's notification to be posted the first time only. The second passes an exception to the
 * default uncaught handler and checks that a crash log is saved. It then starts StartActivity,
 * takes the service that activity started, and waits until the log is gone and the server has
 * received it.
 */
package com.example.raccoon.dialogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.example.raccoon.dialogwidget.service.CrashService;
import com.example.raccoon.dialogwidget.service.NotificationService;
import com.example.raccoon.dialogwidget.ui.activity.StartActivity;
import com.example.raccoon.dialogwidget.util.CrashHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobService;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationAndCrashTest {
    StubServer server;
    Application app;

    @Before
    public void setUp() {
        server = new StubServer();
        // Port 0 lets the stub choose a free port, and useAsProxy sends the app's HTTP traffic to
        // it.
        server.start(0);
        server.useAsProxy();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the job App scheduled, as the system does, until it reports itself finished. */
    private void runNotificationJob() {
        // Id 7 is where the notification job is expected, and the assert checks that it names
        // NotificationService.
        JobInfo job = shadowOf(app.getSystemService(JobScheduler.class)).getPendingJob(7);
        assertEquals(NotificationService.class.getName(), job.getService().getClassName());
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // The service is started with null parameters. The test then waits on the shadow flag,
        // which turns true once the service calls jobFinished.
        service.onStartJob(null);
        ShadowJobService shadow = Shadow.extract(service);
        Await.until(shadow::getIsJobFinished);
    }

    @Test
    public void newServerNotificationIsShownOnce() {
        // The expiry is set a day ahead so that the notification is still current when the job
        // runs.
        server.addNotification(5, "夜间配色上线", "气泡现在有深色背景了", System.currentTimeMillis() + 86400000L);
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        runNotificationJob();
        Notification shown = shadowOf(manager).getNotification(5);
        assertEquals("夜间配色上线", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("气泡现在有深色背景了", shown.extras.getString(Notification.EXTRA_TEXT));

        // After cancelAll the shadow's list is empty, so any second post of id 5 would give a size
        // of 1. Zero shows the job did not post it again.
        manager.cancelAll();
        runNotificationJob();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void savedCrashIsSentOnNextStart() {
        // Calling the default handler directly runs the app's crash handling without ending the
        // test thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("bubble broke"));
        assertTrue(CrashHandler.hasCrashLog());

        // Clearing first makes getNextStartedService return the service that StartActivity starts.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(StartActivity.class).create();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CrashService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(CrashService.class, started).create().startCommand(0, 1);
        // The test waits until the saved log is gone before it reads what the server received.
        Await.until(() -> !CrashHandler.hasCrashLog());
        assertEquals(1, server.crashLogs().size());
        assertTrue(server.crashLogs().get(0).contains("IllegalStateException: bubble broke"));
    }
}
