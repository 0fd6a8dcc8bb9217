/*
 * Tests of single rules: how UnionUtils.parseResponse codes an answer, when fetchBindInfo falls
 * back to the network or fails, how UnionDataParser reads privacy terms, and how getSurname takes
 * a surname. Both fetch tests hand results back through one-element arrays, because the anonymous
 * callbacks can only capture effectively final locals and cannot assign to them.
 */
package com.eldevan.appunionlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eldevan.appunionlib.bean.CodedLabel;
import com.eldevan.appunionlib.bean.PrivacyAgreementBean;
import com.eldevan.appunionlib.bean.UnionBindInfoData;
import com.eldevan.appunionlib.http.ResultCallback;
import com.eldevan.appunionlib.request.UnionRequests;
import com.eldevan.appunionlib.utils.SharedPrefsUtil;
import com.eldevan.appunionlib.utils.UnionDataParser;
import com.eldevan.appunionlib.utils.UnionUtils;

import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unionserver.UnionServer;

/**
 * Rules the jobs rest on: how an answer is read, a local cache that does not decrypt, bind info that cannot be had,
 * privacy terms with only a reminder, the greeting's surname.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionRulesTest {

    @Test
    public void answerWithoutStatusOrNotJsonIsNoSuccess() {
        // The bodies are built in memory, so no server is involved here.
        MediaType json = MediaType.parse("application/json");
        CodedLabel noStatus = UnionUtils.parseResponse(ResponseBody.create(json, "{\"msg\":\"维护中\",\"obj\":\"{}\"}"));
        // An answer with no status gets code -1 and keeps its msg as the label. A body that is not
        // JSON at all gets -99.
        assertEquals(-1, noStatus.getCode());
        assertEquals("维护中", noStatus.getLabel());
        assertEquals(-99, UnionUtils.parseResponse(ResponseBody.create(json, "<html>502 Bad Gateway</html>")).getCode());
    }

    @Test
    public void cachedBindInfoThatDoesNotDecryptIsFetchedAgain() {
        // The server is needed because rejecting the cache leads to a real request.
        UnionServer server = UnionTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // a cache written under the same change date, but not by this key (e.g. an older install)
        SharedPrefsUtil.putString(app, "union_data_bind_info_date", "2024-01-01");
        SharedPrefsUtil.putString(app, "union_data_bind_info", "bm90IHRoaXMgU0RLJ3MgY2FjaGUgdGV4dA==");
        // The number of requests to the exact path so far. The final assert needs at least one
        // more.
        int fetched = Collections.frequency(server.calls, "/gslmApi2/api2/unionapi/queryBindInfo");
        UnionBindInfoData[] got = new UnionBindInfoData[1];
        UnionRequests.fetchBindInfo("2024-01-01", new ResultCallback<UnionBindInfoData>() {
            @Override
            public void onSuccess(UnionBindInfoData data) {
                got[0] = data;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        UnionTestSupport.await(() -> got[0] != null);
        // The data came from the server, not from the unreadable cache.
        assertEquals(2, got[0].getAppDataList().size());
        assertTrue(Collections.frequency(server.calls, "/gslmApi2/api2/unionapi/queryBindInfo") > fetched);
    }

    @Test
    public void bindInfoThatCannotBeHadNorCachedIsAFailure() {
        // The server object is not used. The request below goes to port 1 on the loopback address,
        // where the connection is expected to fail.
        UnionTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // An empty cache leaves nothing to fall back on.
        SharedPrefsUtil.putString(app, "union_data_bind_info", "");
        // baseUrl is static and shared by every later test, so it is saved here and restored in
        // finally.
        String baseUrl = ApiUrls.baseUrl;
        ApiUrls.baseUrl = "http://127.0.0.1:1";
        boolean[] failed = new boolean[1];
        try {
            UnionRequests.fetchBindInfo("", new ResultCallback<UnionBindInfoData>() {
                @Override
                public void onSuccess(UnionBindInfoData data) {
                }

                @Override
                public void onFailure(int code, String msg) {
                    failed[0] = true;
                }
            });
            // onSuccess sets nothing, so if the fetch succeeded the flag would stay false and this
            // wait would not pass.
            UnionTestSupport.await(() -> failed[0]);
        } finally {
            ApiUrls.baseUrl = baseUrl;
        }
    }

    @Test
    public void privacyReminderWithoutAgreementListIsKept() {
        // The terms hold a reminder but no agreement list key.
        PrivacyAgreementBean bean = UnionDataParser.parsePrivacyAgreement(
                "{\"privateStatus\":\"0\",\"termsObj\":{\"reminder\":{\"termsTitle\":\"隐私政策提示\"}}}");
        assertEquals("隐私政策提示", bean.getAgreement().getTermsTitle());
        // The parser supplies an empty list rather than null; the isEmpty call would throw on
        // null.
        assertTrue(bean.getAgreement().getAgreementList().isEmpty());
    }

    // a compound surname is in the greeting test
    @Test
    public void surnameOfAnyOtherNameIsItsFirstChar() {
        // Each plain two- or three-character name yields just its first character.
        assertEquals("张", UnionUtils.getSurname("张三"));
        assertEquals("李", UnionUtils.getSurname("李小龙"));
    }
}
