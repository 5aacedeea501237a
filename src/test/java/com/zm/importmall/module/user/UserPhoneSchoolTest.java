/*
 * Covers the account screens that change the bound phone and the school, with verification codes
 * and catalogue data read back from the test server. The phone change runs the same activity
 * twice: first to verify the old number, then, started by the first, to bind a new one. Each step
 * is awaited until its screen finishes. School binding goes through a picker started for a result,
 * which the test builds and answers itself. Two further tests cover an empty school list and the
 * search screen's keyword check.
 */
package com.zm.importmall.module.user;

import static com.zm.importmall.TestSupport.text;
import static com.zm.importmall.TestSupport.waitUntil;
import static com.zm.importmall.module.user.UserScreens.next;
import static com.zm.importmall.module.user.UserScreens.tapRow;
import static com.zm.importmall.module.user.UserScreens.toast;
import static com.zm.importmall.module.user.UserScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.zm.importmall.R;
import com.zm.importmall.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mallserver.MallServer;
import mallserver.User;

@RunWith(RobolectricTestRunner.class)
public class UserPhoneSchoolTest {

    /**
     * JUnit 4 makes a new instance for every test method, so these initializers, the login
     * included, run before each test.
     */
    private final MallServer server = TestSupport.server();
    private final User user = TestSupport.login();

    @Test
    public void theBoundPhoneIsChangedAfterCheckingTheOldOne() {
        String old = user.profile.get("mobileNum").getAsString();
        MyPhoneActivity phone = Robolectric.buildActivity(MyPhoneActivity.class).setup().get();
        // The screen masks the middle four digits: for "13812345678" the label reads
        // "138****5678".
        assertEquals(old.substring(0, 3) + "****" + old.substring(7), text(phone.getWindow().getDecorView(), R.id.tv_my_phone_phone));
        phone.findViewById(R.id.tv_my_phone_ok).performClick();

        MyPhoneChangeActivity step1 = next(phone, MyPhoneChangeActivity.class);
        // The first step asks for a code for the old number by itself, with no send tap, so the
        // test waits until the server holds one.
        waitUntil(() -> server.codeFor(old) != null);
        type(step1, R.id.et_phone_change_yzm, server.codeFor(old));
        step1.findViewById(R.id.tv_phone_change_ok).performClick();
        waitUntil(() -> step1.isFinishing());

        MyPhoneChangeActivity step2 = next(step1, MyPhoneChangeActivity.class);
        // The second screen is the same class and is told apart here only by its button text.
        assertEquals("立即绑定", text(step2.getWindow().getDecorView(), R.id.tv_phone_change_ok));
        // Stays 11 digits while nextId() is below 90000000; nextId() 42 gives "13510000042".
        String mobile = "135" + (10000000 + server.nextId());
        type(step2, R.id.et_phone_change_phone, mobile);
        step2.findViewById(R.id.tv_phone_change_send).performClick();
        waitUntil(() -> server.codeFor(mobile) != null);
        type(step2, R.id.et_phone_change_yzm, server.codeFor(mobile));
        step2.findViewById(R.id.tv_phone_change_ok).performClick();
        waitUntil(() -> step2.isFinishing());
        // The server's copy of the profile must hold the new number once the second step has
        // finished.
        assertEquals(mobile, user.profile.get("mobileNum").getAsString());
    }

    @Test
    public void aSchoolPickedByInitialIsBoundWithTheStudentNumber() {
        Intent open = new Intent().putExtra("school", "").putExtra("studentId", "");
        MyBindSchoolActivity bind = Robolectric.buildActivity(MyBindSchoolActivity.class, open).setup().get();
        bind.findViewById(R.id.tv_bind_school).performClick();
        // Robolectric only records a started activity, so the picker is built from the recorded
        // intent and its result is handed back by hand.
        Intent pickIntent = shadowOf(bind).getNextStartedActivityForResult().intent;
        MySelectSchoolActivity pick = Robolectric.buildActivity(MySelectSchoolActivity.class, pickIntent).setup().get();
        RecyclerView schools = pick.findViewById(R.id.rlv_select_school_right);
        // Schools load asynchronously, so a row can be tapped only once the adapter has items.
        waitUntil(() -> schools.getAdapter().getItemCount() > 0);
        tapRow(schools, 0);
        assertTrue(pick.isFinishing());
        Intent picked = shadowOf(pick).getResultIntent();
        String school = picked.getStringExtra("school");
        // The result is delivered with the same intent the bind screen started, as a real result
        // would be.
        shadowOf(bind).receiveResult(pickIntent, Activity.RESULT_OK, picked);
        assertEquals(school, text(bind.getWindow().getDecorView(), R.id.tv_bind_school));

        type(bind, R.id.et_bind_school_studentId, "20180001");
        bind.findViewById(R.id.tv_bind_school_ok).performClick();
        waitUntil(() -> bind.isFinishing());
        assertEquals(school, user.profile.get("schoolName").getAsString());
        assertEquals("20180001", user.profile.get("studentNumber").getAsString());
    }

    @Test
    public void thePickerOpensWhenThereAreNoSchools() {
        JsonArray schools = server.catalogue().getAsJsonArray("schools");
        // The catalogue is changed in place and put back in finally, so tests run later against
        // the same server see the schools again.
        server.catalogue().add("schools", new JsonArray());
        try {
            MySelectSchoolActivity pick = Robolectric.buildActivity(MySelectSchoolActivity.class).setup().get();
            int[] turns = {0};
            // Nothing on screen marks an empty load as finished, so this only lets waitUntil make
            // 100 passes; the one-element array is a counter the lambda can change.
            waitUntil(() -> ++turns[0] > 100);
            assertEquals(0, ((RecyclerView) pick.findViewById(R.id.rlv_select_school_right)).getAdapter().getItemCount());
        } finally {
            server.catalogue().add("schools", schools);
        }
    }

    @Test
    public void schoolSearchRefusesAnEmptyKeywordAndListsMatches() {
        MySchoolSearchActivity search = Robolectric.buildActivity(MySchoolSearchActivity.class).setup().get();
        EditText keyword = search.findViewById(R.id.et_school_search);
        // While the field is still empty, the search action only shows a toast.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", toast());

        String name = server.catalogue().getAsJsonArray("schools").get(0).getAsJsonObject().get("schoolName").getAsString();
        // The first two characters of a real school name form a keyword that must match at least
        // that school.
        keyword.setText(name.substring(0, 2));
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = search.findViewById(R.id.rlv_school_search);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        tapRow(list, 0);
        assertTrue(shadowOf(search).getResultIntent().getStringExtra("school").contains(name.substring(0, 2)));
    }
}
