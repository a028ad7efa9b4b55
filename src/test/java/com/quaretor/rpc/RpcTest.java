/*
 * Tests the rpc layer against a MockWebServer on a loopback port. UMPRpcInit points the app at the
 * server with an app number, an environment and an optional SM2 public key. Requests go out
 * through UMPUpgradeAppUtil or through UMPHttpClient with an api object. With a key, the
 * dispatcher opens the SM2/SM3/SM4 envelope to check the signature, headers and body, then seals
 * its answer with the same SM4 key; without one, bodies are plain JSON. Callbacks add every
 * response or exception to the shared results list that tests wait on, and the last test builds
 * its own net config to check timeout retries and cancellation when a lifecycle owner is
 * destroyed.
 */
package com.quaretor.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.alibaba.fastjson.JSONObject;
import com.quaretor.component.encrypt.sm3.UMPSM3Util;
import com.quaretor.component.encrypt.sm4.UMPSM4Util;
import com.quaretor.component.encrypt.utils.HexUtil;
import com.quaretor.component.net.api.IUMPRequestApi;
import com.quaretor.component.net.api.UMPHttpClient;
import com.quaretor.component.net.api.UMPNetConfig;
import com.quaretor.component.net.api.listener.IUMPHttpCallback;
import com.quaretor.component.net.exception.ResponseException;
import com.quaretor.rpc.model.UMPUpgradeEnvConfig;
import com.quaretor.rpc.upgrade.UMPAppUpgradeApi;
import com.quaretor.slark.PageDriver;
import com.quaretor.slark.impl.mthird.rpc.UmpConfigurationInfoApi;
import com.quaretor.upgrade.IUMPAppUpgradeCallback;
import com.quaretor.upgrade.UMPUpgradeAppUtil;
import com.quaretor.upgrade.model.UMPAppUpgradeResponse;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class RpcTest {

    private Application app;
    private MockWebServer server;
    /**
     * Shared by the upgrade callback and every callback() instance; tests wait on its size to know
     * a request has finished.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new MockWebServer();
        // Port 0 picks a free port; server.url("/") then gives the base address passed to init.
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private final IUMPAppUpgradeCallback upgradeCallback = new IUMPAppUpgradeCallback() {
        @Override
        public void onSucceed(UMPAppUpgradeResponse response) {
            results.add(response);
        }

        @Override
        public void onFail(Exception e) {
            results.add(e);
        }
    };

    @Test
    public void anEncryptedUpgradeCheckSealsTheBodyAndOpensTheAnswer() throws Exception {
        // A fresh SM2 key pair on curve sm2p256v1 for each run; the uncompressed public point,
        // hex-encoded, is the public key given to init.
        X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN());
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(domain, new SecureRandom()));
        AsymmetricCipherKeyPair keys = generator.generateKeyPair();
        String publicHex = HexUtil.encode(((ECPublicKeyParameters) keys.getPublic()).getQ().getEncoded(false));
        UMPRpcInit.INSTANCE.init(app, server.url("/").toString(), "app-1", "test", publicHex);

        List<JSONObject> opened = new ArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // The request body is an envelope of hex strings: data, key and sign.
                    JSONObject envelope = JSONObject.parseObject(request.getBody().readUtf8());
                    // sign must be the hex SM3 hash of the data hex followed by the key hex.
                    assertEquals(HexUtil.encode(UMPSM3Util.hash((envelope.getString("data") + envelope.getString("key")).getBytes())),
                            envelope.getString("sign"));
                    // The key field is SM2-sealed in C1C3C2 order; opening it with the private key
                    // yields the SM4 key for the body.
                    SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
                    sm2.init(false, keys.getPrivate());
                    byte[] sealedKey = HexUtil.decode(envelope.getString("key"));
                    byte[] sm4Key = sm2.processBlock(sealedKey, 0, sealedKey.length);
                    JSONObject body = JSONObject.parseObject(new String(UMPSM4Util.decrypt_ECB_Padding(sm4Key,
                            HexUtil.decode(envelope.getString("data"))), StandardCharsets.UTF_8));
                    // Headers and path are added to the opened body so everything can be asserted
                    // from the opened list afterwards.
                    body.put("headers", request.getHeaders().toMultimap());
                    body.put("path", request.getPath());
                    opened.add(body);
                    // The answer's data is sealed with the same SM4 key and hex-encoded, so the
                    // client must open it to read newestVersion.
                    return new MockResponse().setBody("{\"code\":\"000000\",\"msg\":\"ok\",\"data\":\"" + HexUtil.encode(
                            UMPSM4Util.encrypt_ECB_Padding(sm4Key, "{\"resultStatus\":1,\"newestVersion\":\"2.0.0\"}".getBytes())) + "\"}");
                } catch (Exception e) {
                    // A parsing or decryption exception is answered with status 400.
                    return new MockResponse().setResponseCode(400);
                }
            }
        });
        UMPUpgradeAppUtil.INSTANCE.checkForAppUpgrade(upgradeCallback);
        PageDriver.waitFor(() -> !results.isEmpty());
        JSONObject body = opened.get(0);
        assertEquals("/public/v1/appUpgrade/T021017", body.getString("path"));
        JSONObject headers = body.getJSONObject("headers");
        // The transaction code T021017 appears in the path, in the transCode header and as the
        // prefix of reqMsgId in both the header and tokenInfo.
        assertTrue(headers.getJSONArray("reqMsgId").getString(0).startsWith("T021017"));
        assertEquals(List.of("T021017"), headers.getJSONArray("transCode").toJavaList(String.class));
        assertEquals(14, headers.getJSONArray("reqTime").getString(0).length());
        assertEquals("app-1", body.getString("systemAppNo"));
        assertEquals("android", body.getString("osType"));
        assertTrue(body.getJSONObject("tokenInfo").getString("reqMsgId").startsWith("T021017"));
        assertNotNull(body.getJSONObject("deviceInfo").getString("brand"));
        // mReqMsgId must not be sent in the body.
        assertNull(body.get("mReqMsgId"));
        assertEquals("2.0.0", ((UMPAppUpgradeResponse) results.get(0)).getNewestVersion());

        // a key that cannot seal the body stops the request instead of sending it in the clear
        UMPRpcInit.INSTANCE.init(app, server.url("/").toString(), "app-1", "test", "00");
        UMPUpgradeAppUtil.INSTANCE.checkForAppUpgrade(upgradeCallback);
        PageDriver.waitFor(() -> results.size() == 2);
        assertTrue(results.get(1) instanceof Exception);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void aPlainUpgradeCheckParsesTheAnswerAndAServerErrorFails() throws Exception {
        // A null public key sends the body as plain JSON, which is read straight from the recorded
        // request.
        UMPRpcInit.INSTANCE.init(app, server.url("/").toString(), "app-1", "test", null);
        server.enqueue(new MockResponse().setBody("{\"code\":\"000000\",\"msg\":\"ok\",\"data\":{\"resultStatus\":1,"
                + "\"newestVersion\":\"2.0.0\",\"downloadURL\":\"https://delivery.example/app.apk\"}}"));
        UMPUpgradeAppUtil.INSTANCE.checkForAppUpgrade(upgradeCallback);
        JSONObject body = JSONObject.parseObject(server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
        // upgradeEnv carries the environment given to init.
        assertEquals("test", body.getString("upgradeEnv"));
        assertEquals("1.0", body.getString("productVersion"));
        assertNotNull(body.getJSONObject("deviceInfo"));
        PageDriver.waitFor(() -> !results.isEmpty());
        UMPAppUpgradeResponse response = (UMPAppUpgradeResponse) results.get(0);
        assertEquals(1, response.getResultStatus());
        assertEquals("2.0.0", response.getNewestVersion());
        assertEquals("000000", response.getCode());

        server.enqueue(new MockResponse().setResponseCode(500));
        UMPUpgradeAppUtil.INSTANCE.checkForAppUpgrade(upgradeCallback);
        PageDriver.waitFor(() -> results.size() == 2);
        // A 500 status must reach onFail as a ResponseException.
        assertTrue(results.get(1) instanceof ResponseException);
        // Takes the 500 request off the server's record so the next takeRequest returns the
        // UMPAppUpgradeApi request.
        server.takeRequest(10, TimeUnit.SECONDS);

        // the rpc module's upgrade request sends the transaction code of its path
        server.enqueue(new MockResponse().setBody("{\"code\":\"000000\",\"data\":{\"resultStatus\":0}}"));
        // Posts through the application lifecycle; the callback's response type tells the client
        // to parse into UMPAppUpgradeApi.Response.
        UMPHttpClient.post(UMPUpgradeEnvConfig.INSTANCE.getApplicationLifecycle()).api(new UMPAppUpgradeApi())
                .request(callback(UMPAppUpgradeApi.Response.class));
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/public/v1/appUpgrade/T021017", request.getPath());
        assertEquals(List.of("T021017"), request.getHeaders().values("transCode"));
        PageDriver.waitFor(() -> results.size() == 3);
    }

    @Test
    public void theOfflineH5CheckParsesItsAppList() throws Exception {
        // Environment "prod" must come back as the WorkspaceId header, and the resources list must
        // be parsed with its version.
        UMPRpcInit.INSTANCE.init(app, server.url("/").toString(), "app-1", "prod", null);
        server.enqueue(new MockResponse().setBody("{\"code\":\"000000\",\"data\":{\"resources\":[{\"appId\":\"h5-1\","
                + "\"version\":\"1.0.3\",\"downloadUrl\":\"https://delivery.example/h5-1.amr\"}]}}"));
        UMPHttpClient.post(UMPUpgradeEnvConfig.INSTANCE.getApplicationLifecycle()).api(new UmpConfigurationInfoApi())
                .request(callback(UmpConfigurationInfoApi.Response.class));
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/ywx/v1/offlineH5CheckUpdate", request.getPath());
        assertEquals("prod", request.getHeader("WorkspaceId"));
        PageDriver.waitFor(() -> !results.isEmpty());
        UmpConfigurationInfoApi.Response response = (UmpConfigurationInfoApi.Response) results.get(0);
        assertEquals("1.0.3", response.getResources().get(0).version);
    }

    @Test
    public void aDestroyedOwnersRequestIsCancelledAndATimeoutIsRetried() throws Exception {
        // A separate client with a 200 ms read timeout is registered under the key test_retry,
        // with 2 retries 10 ms apart; the api below returns that key so its requests use this
        // config.
        UMPNetConfig.Builder builder = new UMPNetConfig.Builder(new OkHttpClient.Builder().readTimeout(200, TimeUnit.MILLISECONDS).build());
        builder.setClientKey("test_retry").setRequestInterceptor(new UmpInnerRequestHandler())
                .setHostAddress(server.url("/").toString()).setRetryCount(2).setRetryDelayTime(10).init();
        // Only a path suffix, "slow", relative to the host; the absolute path is null.
        IUMPRequestApi api = new IUMPRequestApi() {
            @Override
            public String getApiPathSuffix() {
                return "slow";
            }

            @Override
            public String getAbsolutelyApiPath() {
                return null;
            }

            @Override
            public Map<String, String> getHttpHeaderParams() {
                return Collections.emptyMap();
            }

            @Override
            public String getHttpClientKey() {
                return "test_retry";
            }
        };
        // Three silent responses: the first try and both retries time out, and only the third
        // timeout reaches onFail as a SocketTimeoutException.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        }
        UMPHttpClient.post(UMPUpgradeEnvConfig.INSTANCE.getApplicationLifecycle()).api(api).request(callback(String.class));
        PageDriver.waitFor(() -> !results.isEmpty());
        assertEquals(3, server.getRequestCount());
        assertTrue(results.get(0) instanceof java.net.SocketTimeoutException);

        results.clear();
        // Delaying the body by 1 s keeps the call running when its owner is destroyed.
        server.enqueue(new MockResponse().setBody("{}").setBodyDelay(1, TimeUnit.SECONDS));
        // The array lets the owner lambda return a registry created after it, since
        // LifecycleRegistry needs its owner in its constructor.
        LifecycleRegistry[] registry = new LifecycleRegistry[1];
        LifecycleOwner screen = () -> registry[0];
        registry[0] = new LifecycleRegistry(screen);
        registry[0].setCurrentState(Lifecycle.State.RESUMED);
        UMPHttpClient.post(screen).api(api).request(callback(String.class));
        server.takeRequest(10, TimeUnit.SECONDS);
        registry[0].setCurrentState(Lifecycle.State.DESTROYED);
        // Waits until the client has no running calls, showing the destroyed owner's call was
        // cancelled.
        PageDriver.waitFor(() -> UMPNetConfig.Companion.getCurrentNetConfig("test_retry").getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // Sleeping past the 1 s body delay and idling the main looper gives any late callback its
        // chance to arrive; none may.
        Thread.sleep(1500);
        PageDriver.idle();
        assertTrue(results.isEmpty());
    }

    /**
     * getResponseType tells the client which type to parse the answer into; String.class keeps the
     * raw body.
     */
    private IUMPHttpCallback callback(Type type) {
        return new IUMPHttpCallback() {
            @Override
            public void onSucceed(Object o) {
                results.add(o);
            }

            @Override
            public void onFail(Exception e) {
                results.add(e);
            }

            @Override
            public Type getResponseType() {
                return type;
            }
        };
    }
}
