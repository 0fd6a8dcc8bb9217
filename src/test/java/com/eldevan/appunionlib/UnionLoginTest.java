/*
 * Exercises the panel's login flows end to end against the shared test server. They cover user
 * name and password, SMS code, the privacy agreement on a first login, and the header greeting.
 * They also cover the host-driven setLoginToken, setUserInfo and logout. Each test starts signed
 * out and works through UnionViewHost, then waits with UnionTestSupport.await until the
 * asynchronous reply shows up in UnionUtils.getCurrentUser. The server's token, SMS code and
 * consent maps are edited and read directly to set up each case and check its result.
 */
package com.eldevan.appunionlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.appunionlib.bean.UnionUserInfo;
import com.eldevan.appunionlib.http.ResultCallback;
import com.eldevan.appunionlib.request.UnionRequests;
import com.eldevan.appunionlib.utils.UnionUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unionserver.UnionServer;

/** Login by user name and by SMS code, the privacy agreement, the greeting and stars, host logins and logout. */
@RunWith(RobolectricTestRunner.class)
public class UnionLoginTest {

    /**
     * Shared across the tests; its tokens, smsCodes and consents maps are the server's live state.
     */
    private static UnionServer server;

    @BeforeClass
    public static void startServer() {
        server = UnionTestSupport.server();
    }

    @Before
    public void setUp() {
        UnionViewHost.signedOut();
    }

    @Test
    public void loginDialogByUserNameAndPassword() {
        UnionViewHost host = new UnionViewHost().openPanel();
        Dialog login = openLoginDialog(host);
        type(login, R.id.et_user_name, "zhangsan");
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.tv_user_name_login).performClick();
        // A wrong password shows the server's error as the SDK's toast and logs nobody in.
        UnionTestSupport.await(() -> "用户名或密码错误".equals(UnionViewHost.toastText()));
        assertNull(UnionUtils.getCurrentUser());

        type(login, R.id.et_password, "zs123456");
        login.findViewById(R.id.tv_user_name_login).performClick();
        UnionTestSupport.await(() -> UnionUtils.getCurrentUser() != null);
        UnionUserInfo user = UnionUtils.getCurrentUser();
        assertEquals("10001", user.getUserId());
        // The user's token must be one the server issued, not a value made on the device.
        assertTrue("a token the server issued", server.tokens.containsKey(user.getUserToken()));
        assertFalse(login.isShowing());
        // Once logged in, the panel hides its login link.
        assertEquals(View.GONE, host.panel.findViewById(R.id.tv_right_login).getVisibility());
    }

    @Test
    public void smsCodeRequestThenSmsLogin() {
        // Removing any earlier code means the wait below succeeds only on the code this request
        // creates.
        server.smsCodes.remove("13800000001");
        Dialog login = openLoginDialog(new UnionViewHost().openPanel());
        login.findViewById(R.id.tv_switch_smscode_login).performClick();
        // Lets the switch to the SMS form finish before its button is tapped.
        UnionViewHost.settle(1000);
        login.findViewById(R.id.tv_get_code).performClick();
        // With no phone number, the request is refused locally with a toast.
        assertEquals("请输入您的手机号", UnionViewHost.toastText());

        type(login, R.id.et_phone, "13800000001");
        login.findViewById(R.id.tv_get_code).performClick();
        UnionTestSupport.await(() -> server.smsCodes.containsKey("13800000001"));
        // Reads the code straight from the server's map, in place of the SMS message.
        type(login, R.id.et_sms_code, server.smsCodes.get("13800000001"));
        login.findViewById(R.id.tv_smscode_login).performClick();
        UnionTestSupport.await(() -> UnionUtils.getCurrentUser() != null);
        assertEquals("10001", UnionUtils.getCurrentUser().getUserId());
        // The server removes a code once a login has used it.
        assertFalse("a code is used once", server.smsCodes.containsKey("13800000001"));
    }

    @Test
    public void privacyAgreementShownToUserWhoHasNotAgreed() {
        // Makes user 10002 someone who has not agreed, whatever earlier tests recorded.
        server.consents.remove("10002");
        UnionViewHost host = new UnionViewHost().openPanel();
        Dialog privacy = loginAsOuyang(host);
        privacy.findViewById(R.id.tv_unagree).performClick();
        UnionViewHost.settle(50);
        assertFalse(privacy.isShowing());
        // Declining closes the agreement without reopening the login dialog.
        assertNull(UnionViewHost.shownDialogWith(R.id.tv_user_name_login));
        assertNull(UnionUtils.getCurrentUser());
        // A refusal records no consent on the server.
        assertFalse(server.consents.containsKey("10002"));

        Dialog again = loginAsOuyang(host);
        again.findViewById(R.id.tv_agree).performClick();
        // Agreeing completes the same login and records consent for 10002.
        UnionTestSupport.await(() -> UnionUtils.getCurrentUser() != null);
        assertEquals("10002", UnionUtils.getCurrentUser().getUserId());
        assertTrue(server.consents.containsKey("10002"));
        assertFalse(again.isShowing());
        assertNull(UnionViewHost.shownDialogWith(R.id.tv_user_name_login));
    }

    @Test
    public void headerGreetsBySurnameAndShowsTheUsersStars() {
        UnionViewHost host = new UnionViewHost().openPanel();
        EldeVanUnionLib.getInstance().setUserInfo(
                "{\"userId\":\"10002\",\"oldUserId\":\"90002\",\"userName\":\"欧阳梅\",\"gender\":\"1\"}");
        LinearLayout stars = host.panel.findViewById(R.id.ll_star_group);
        // The stars arrive asynchronously; four is the count the test server holds for this user.
        UnionTestSupport.await(() -> stars.getChildCount() == 4);
        TextView greeting = host.panel.findViewById(R.id.tv_welcome_msg);
        // The greeting is built from the surname in userName and a title chosen by gender "1".
        assertEquals("您好，欧阳女士", greeting.getText().toString());
        assertEquals(View.VISIBLE, greeting.getVisibility());
    }

    @Test
    public void hostTokenLoginLocalJsonLoginAndLogout() {
        // The panel is not opened; its login link is watched while the panel stays closed.
        UnionViewHost host = new UnionViewHost();
        View loginLink = host.panel.findViewById(R.id.tv_right_login);
        // The server maps this host token to user 10001, and the SDK keeps the host token as the
        // user's token.
        EldeVanUnionLib.getInstance().setLoginToken("host-token-zhangsan");
        UnionTestSupport.await(() -> UnionUtils.getCurrentUser() != null);
        assertEquals("10001", UnionUtils.getCurrentUser().getUserId());
        assertEquals("host-token-zhangsan", UnionUtils.getCurrentUser().getUserToken());
        UnionTestSupport.await(() -> loginLink.getVisibility() == View.GONE);

        EldeVanUnionLib.getInstance().logout();
        UnionTestSupport.await(() -> UnionUtils.getCurrentUser() == null && loginLink.getVisibility() == View.VISIBLE);
        // After logout the user id reads as an empty string, not null.
        assertEquals("", UnionUtils.getUserId());

        // a user without an old user id keeps the user id in its place
        EldeVanUnionLib.getInstance().setUserInfo("{\"userId\":\"10003\",\"userName\":\"李四\",\"gender\":\"0\"}");
        UnionTestSupport.await(() -> UnionUtils.getCurrentUser() != null);
        // When oldUserId is missing, setUserInfo puts the userId in its place.
        assertEquals("10003", UnionUtils.getCurrentUser().getOldUserId());
        assertEquals("李四", UnionUtils.getCurrentUser().getUserName());
    }

    // A host token that the server refuses comes back to the caller as a failure, with the server's word
    @Test
    public void refusedHostTokenIsReportedToTheCaller() {
        // A one-element array lets the anonymous callback hand its result back to the test.
        String[] failure = new String[1];
        UnionRequests.loginByToken("no-such-token", new ResultCallback<UnionUserInfo>() {
            @Override
            public void onSuccess(UnionUserInfo info) {
            }

            @Override
            public void onFailure(int code, String msg) {
                failure[0] = code + " " + msg;
            }
        });
        UnionTestSupport.await(() -> failure[0] != null);
        // Both the code and the message are those of the server's refusal.
        assertEquals("2005 令牌无效或已过期", failure[0]);
    }

    private static Dialog openLoginDialog(UnionViewHost host) {
        UnionViewHost.tap(host.panel.findViewById(R.id.tv_right_login));
        // The login dialog is recognised by its user-name login button.
        Dialog login = UnionViewHost.shownDialogWith(R.id.tv_user_name_login);
        assertNotNull("login dialog", login);
        return login;
    }

    /** Logs in as the user who has not agreed to the privacy terms; returns the agreement dialog. */
    private static Dialog loginAsOuyang(UnionViewHost host) {
        Dialog login = openLoginDialog(host);
        type(login, R.id.et_user_name, "ouyang");
        type(login, R.id.et_password, "oy123456");
        login.findViewById(R.id.tv_user_name_login).performClick();
        // The agreement dialog, found by its agree button, appears only after the server has
        // answered the login.
        UnionTestSupport.await(() -> UnionViewHost.shownDialogWith(R.id.tv_agree) != null);
        Dialog privacy = UnionViewHost.shownDialogWith(R.id.tv_agree);
        assertEquals("隐私政策提示", ((TextView) privacy.findViewById(R.id.tv_title)).getText().toString());
        return privacy;
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }
}
