package com.obvarex.android.mytracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obvarex.android.mytracks.bean.GroupBean;
import com.obvarex.android.mytracks.bean.LocationBean;
import com.obvarex.android.mytracks.bean.MemberBean;
import com.obvarex.android.mytracks.bean.ResponseBean;
import com.obvarex.android.mytracks.bean.ReviewBean;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import appserver.AppServer;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** ServerClient and its callbacks against the server replacement, as the group, route and live screens use them. */
@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
    private static final String GROUP_SERVER = "https://www.group-server.example/mt/jspp/";
    private static final String TRACKS_SERVER = "https://www.tracks-server.example/mt/jspp/";
    private static AppServer server;

    private final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();
    private ServerClient client;
    private Handler handler;

    @BeforeClass
    public static void startServer() throws IOException {
        server = AppServer.start(0);
        System.setProperty(ServerClient.SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(ServerClient.SERVER_PROPERTY);
        server.stop();
    }

    @Before
    public void setUp() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
            }
        };
        client = new ServerClient(RuntimeEnvironment.getApplication());
        client.handler = handler;
    }

    private Message await() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Message m = received.poll();
            if (m != null) return m;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no reply");
    }

    private ResponseBean reply(int what) {
        Message m = await();
        assertEquals(what, m.what);
        return (ResponseBean) m.obj;
    }

    private void post(String url, Object bean, Callback callback) {
        RequestBody body = RequestBody.create(JSON.toJSONString(bean), client.jsonMediaType);
        ServerClient.client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(callback);
    }

    private ResponseBean buildGroup(String name, String aid) {
        post(GROUP_SERVER + "uploadGroupBuilding2.jsp", new GroupBean(name, "", "", "Nick " + aid, aid, 0, 0),
                new GroupApiCallback(client, 2));
        return reply(74);
    }

    private ResponseBean join(String code, String aid) {
        post(GROUP_SERVER + "uploadGroupJoining2.jsp", new GroupBean("", code, "", "Nick " + aid, aid, 0, 0),
                new UploadResponseCallback(client, 3));
        return reply(75);
    }

    private List<GroupBean> groups(String aid) {
        client.sendMemberRequest(GROUP_SERVER + "downloadGroups2.jsp", new MemberBean(aid, "", 0), 141);
        ResponseBean rb = reply(141);
        return rb.getRecordsNumber() == 0 ? List.of() : JSON.parseArray(rb.getMessage(), GroupBean.class);
    }

    private ResponseBean request(String url, String body, int what) {
        client.sendRequest(url, body, what, handler);
        return reply(what);
    }

    private static String get(String url) throws IOException {
        try (Response response = ServerClient.client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void groupIsCreatedAndJoinedByItsCode() throws Exception {
        ResponseBean built = buildGroup("Hikers", "a1");
        assertEquals(0, built.getErrorCode());
        assertEquals(1, built.getRecordsNumber());
        assertEquals(10, buildGroup("Hikers", "a1").getErrorCode());

        GroupBean group = groups("a1").get(0);
        String code = group.getGroupNo();
        assertEquals("a1", group.getAid());
        assertEquals(9, code.length());
        int sum = 0;
        for (int i = 0; i < 9; i++) if (i != 4) sum += code.charAt(i) - 'A';
        assertEquals(sum % 26, code.charAt(4) - 'A');

        ResponseBean applied = request(TRACKS_SERVER.replace("tracks-server", "tracks-host") + "applyGroupCode.jsp?p="
                + CipherUtils.encrypt("a1<:>" + group.getSgid()), null, 147);
        String newCode = applied.getMessage();
        assertNotEquals(code, newCode);
        assertTrue(applied.getLatestTime() > System.currentTimeMillis());

        ResponseBean unknown = join(code, "b1");
        assertNotEquals(0, unknown.getErrorCode());
        assertEquals(1, join(newCode, "b1").getRecordsNumber());
        assertEquals(10, join(newCode, "b1").getRecordsNumber());

        List<GroupBean> listed = groups("b1");
        assertEquals(1, listed.size());
        assertEquals("Hikers", listed.get(0).getGroupName());
        assertEquals("Nick b1", listed.get(0).getMyName());
        assertEquals(2, listed.get(0).getListMember().size());
        assertEquals("Nick a1", listed.get(0).getListMember().get(0).getMyName());
    }

    @Test
    public void groupWithMembersIsDeletedOnlyOnceTheyAreGone() throws Exception {
        buildGroup("Cyclists", "a2");
        GroupBean group = groups("a2").get(0);
        join(group.getGroupNo(), "b2");
        String sgid = String.valueOf(group.getSgid());

        String deleteGroup = "https://www.server.example/mt/jspp/deleteGroup2.jsp?p=";
        assertEquals(-1, request(deleteGroup + CipherUtils.encrypt("a2<:>" + sgid), null, 142).getRecordsNumber());
        assertNotEquals(0, request(deleteGroup + CipherUtils.encrypt("b2<:>" + sgid), null, 142).getErrorCode());

        assertEquals(1, request(TRACKS_SERVER + "deleteMember2.jsp?p=" + CipherUtils.encrypt("a2<:>" + sgid + "<:>b2"),
                null, 144).getRecordsNumber());
        assertEquals(1, request(deleteGroup + CipherUtils.encrypt("a2<:>" + sgid), null, 142).getRecordsNumber());
        assertTrue(groups("a2").isEmpty());
    }

    @Test
    public void sharedRouteIsReadBackWithDetailStarsAndReviews() throws Exception {
        buildGroup("Walkers", "a3");
        long gi = groups("a3").get(0).getSgid();
        JSONObject route = JSON.parseObject("{\"aid\":\"a3\",\"mnm\":\"Ann\",\"rnm\":\"Ridge\",\"dis\":1200.5,"
                + "\"pts\":\"31.5,121.25,31.6,121.3\",\"mkl\":[{\"mid\":1,\"lat\":31.55,\"lng\":121.27,\"ttl\":\"Top\"}],"
                + "\"phl\":[{\"pth\":\"a.jpg\"}]}");
        String upload;
        try (Response r = ServerClient.client.newCall(new Request.Builder().url(TRACKS_SERVER + "uploadSharedRoute.jsp?gi=" + gi)
                .post(RequestBody.create(route.toJSONString(), client.jsonMediaType)).build()).execute()) {
            upload = r.body().string();
        }
        long srid = Long.parseLong(JSON.parseObject(upload, ResponseBean.class).getMessage());

        client.shareRouteWithGroup(srid, 0);
        assertEquals(1, reply(85).getRecordsNumber());
        client.shareRouteWithGroup(srid, 0);
        assertEquals(0, reply(85).getRecordsNumber());

        client.getSharedRoutes(0, 0);
        ResponseBean list = reply(78);
        JSONObject listed = JSON.parseArray(list.getMessage()).getJSONObject(0);
        assertEquals(srid, listed.getLongValue("srid"));
        assertEquals(1, listed.getIntValue("shr"));
        assertEquals(null, listed.get("pts"));
        client.getSharedRoutes(0, list.getLatestTime());
        assertEquals(0, reply(78).getRecordsNumber());

        client.getSharedRouteDetail(srid);
        JSONObject detail = JSON.parseObject(reply(80).getMessage());
        assertEquals("31.5,121.25,31.6,121.3", detail.getString("pts"));
        assertEquals("Top", detail.getJSONArray("mkl").getJSONObject(0).getString("ttl"));
        assertEquals(1, detail.getIntValue("pto"));

        client.uploadGroupRouteStar(srid, "1", "b3");
        assertEquals(1, reply(84).getRecordsNumber());
        client.uploadGroupRouteStar(srid, "1", "c3");
        assertEquals(2, reply(84).getRecordsNumber());
        client.uploadGroupRouteStar(srid, "-1", "b3");
        assertEquals(1, reply(84).getRecordsNumber());

        client.uploadReview(new ReviewBean(srid, "b3", "Bo", "Fine views", 1000L));
        assertEquals(0, reply(86).getErrorCode());
        client.downloadReviews(srid, 0);
        ReviewBean review = JSON.parseArray(reply(87).getMessage(), ReviewBean.class).get(0);
        assertEquals("Fine views", review.getReview());
        client.downloadReviews(srid, 1000L);
        assertEquals(0, reply(87).getRecordsNumber());

        client.getStarsReviews(0);
        JSONObject counts = JSON.parseArray(reply(79).getMessage()).getJSONObject(0);
        assertEquals(1, counts.getIntValue("str"));
        assertEquals(1, counts.getIntValue("rvw"));
        assertEquals(1, counts.getIntValue("shr"));

        ResponseBean removed = request("https://www.server.example/mt/jspp/removeAllShares.jsp?p=" + CipherUtils.encrypt("b3"),
                CipherUtils.encrypt(String.valueOf(srid)), 151);
        assertEquals(0, removed.getRecordsNumber());
        removed = request("https://www.server.example/mt/jspp/removeAllShares.jsp?p=" + CipherUtils.encrypt("a3"),
                CipherUtils.encrypt(srid + ",999"), 151);
        assertEquals(1, removed.getRecordsNumber());
        client.getSharedRouteDetail(srid);
        assertNotEquals(0, reply(80).getErrorCode());
    }

    @Test
    public void livePositionIsUploadedAndRead() throws Exception {
        long bt = System.currentTimeMillis();
        String liveDevice = "d4";
        client.sendLiveBroadcast(1, CipherUtils.encrypt(liveDevice + "," + bt + ",60"));
        assertEquals(1, reply(98).getRecordsNumber());

        client.uploadLivePosition(liveDevice, bt, new LocationBean(31.5, 121.25, 10, 1.5f, 90f, 8f, bt + 60000));
        String page = "";
        long end = System.currentTimeMillis() + 10000;
        while (!page.contains("31.5,121.25") && System.currentTimeMillis() < end) {
            page = get("https://www.share.example/mt/liveb.html?a=" + liveDevice + "&itv=60&bt=" + bt);
        }
        assertTrue(page, page.contains((bt + 60000) + ": 31.5,121.25"));
    }

    @Test
    public void expiryTimeFollowsTheUploadedPayment() throws Exception {
        get("https://www.payments.example/mt/jspp/uploadPayment.jsp?ai=e5&nm=app&vsn=1&sku=x_subs_advanced_monthly"
                + "&p=0.0&acc=&oid=o1&tkn=t5");
        client.queryExpiryTime(154, "t5");
        long expiry = reply(154).getLatestTime();
        long day = 24L * 3600 * 1000;
        assertTrue(expiry > System.currentTimeMillis() + 27 * day && expiry < System.currentTimeMillis() + 32 * day);
        client.queryExpiryTime(153, "unknown");
        assertNotEquals(0, reply(153).getErrorCode());
    }

    @Test
    public void unreachableServerIsReported() {
        System.setProperty(ServerClient.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            client.getSharedRoutes(0, 0);
            assertEquals(199, await().what);
        } finally {
            System.setProperty(ServerClient.SERVER_PROPERTY, server.url());
        }
    }
}
