/*
 * Exercises the order workflow end to end: listing, adding, detecting carriers, picking a carrier
 * by hand, the detail screen, searching, and the delete, restore and recycle-bin actions. Orders
 * are first put in place through query, which runs the app's real request against the local
 * server, and then viewed on screens built from the intents each screen starts. Results are
 * checked both on screen, through the rows helper that flattens the list into strings, and in
 * storage, through findStored, which reads the database instead of memory. Settings on the shared
 * store switch confirmation dialogs on or off between steps.
 */
package com.dalvelix.express;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvelix.express.common.c.ExpressDatabase;
import com.dalvelix.express.common.company.ExpressItem;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.module.detail.DetailActivity;
import com.dalvelix.express.module.index.IndexActivity;
import com.dalvelix.express.module.input.InputActivity;
import com.dalvelix.express.module.select.SelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTestCase {

    private static ListView list(IndexActivity index) {
        return (ListView) index.findViewById(R.id.listview_content);
    }

    /** The texts of the list's rows, and of its count line last. */
    private static ArrayList<String> rows(IndexActivity index) {
        // Builds each row with a null convertView. Order rows read as title|status|time, and any
        // row without tv_big_title reads as its header text, so two orders give three entries with
        // the count line last.
        ListView list = list(index);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.tv_big_title);
            rows.add(title == null ? ((TextView) row.findViewById(R.id.list_header_text)).getText().toString()
                    : title.getText() + "|" + ((TextView) row.findViewById(R.id.tv_status)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tv_time)).getText());
        }
        return rows;
    }

    private static void selectTab(IndexActivity index, int tab) {
        ((Spinner) index.findViewById(R.id.spinner)).setSelection(tab);
        // Idling lets the spinner's selection callback reload the list before the rows are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void typeNumber(InputActivity input, String number) {
        ((EditText) input.findViewById(R.id.txt_code)).setText(number);
    }

    private static void waitForStart(android.app.Activity activity) {
        // peekNextStartedActivity leaves the intent in place, so startNext can still take it
        // afterwards.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void orderList() {
        // Both orders are queried before the home screen starts, so it lists them from the start;
        // the one still moving comes first.
        query("shunfeng", "SF1001234567");
        ExpressItem moving = query("yuantong", "YT2002345678");
        IndexActivity index = startIndex();

        ArrayList<String> rows = rows(index);
        assertEquals(3, rows.size());
        String[] first = rows.get(0).split("\\|");
        assertEquals(moving.getCompany().name + " " + moving.getNumber(), first[0]);
        assertEquals("快件到达北京分拨中心", first[1]);
        // The time column may carry a today or yesterday prefix and two spaces before the newest
        // trace's time.
        assertTrue(first[2], first[2].matches("((今天|昨天)  )?" + moving.getTraces().get(0).getTime()));
        assertEquals("全部：共2个快递", rows.get(2));
        // A tap or a long press on the count line opens nothing.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        ListView list = list(index);
        // Position 2 is the count line. A one-second press and then a quick tap on it must start
        // no activity and leave the latest dialog unchanged.
        View countLine = list.getChildAt(2);
        float y = countLine.getTop() + countLine.getHeight() / 2F;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(2000, 2000, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(2000, 2010, MotionEvent.ACTION_UP, 20, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(index).getNextStartedActivity());
        assertEquals(shown, ShadowDialog.getLatestDialog());

        // Tab 2 lists delivered orders only, and tab 3 is the recycle bin, which is empty here.
        selectTab(index, 2);
        rows = rows(index);
        assertTrue(rows.get(0).startsWith("顺丰速运 SF1001234567|"));
        assertEquals("已签收：共1个快递", rows.get(1));

        selectTab(index, 3);
        assertEquals(View.VISIBLE, index.findViewById(R.id.layout_index_empty).getVisibility());
        assertEquals("回收站是空的", ((TextView) index.findViewById(R.id.tv_info)).getText().toString());
    }

    @Test
    public void addAndQueryOrder() {
        IndexActivity index = startIndex();
        index.findViewById(R.id.fab).performClick();
        // The floating button opens the add screen.
        InputActivity input = startNext(index, InputActivity.class);

        // Five digits fail the number check before any query is made.
        typeNumber(input, "12345");
        input.findViewById(R.id.btn_query).performClick();
        assertEquals("请输入正确的运单号", latestToast());

        // Detection finds the carrier and the order query answers.
        ((EditText) input.findViewById(R.id.txt_note)).setText("给妈妈的");
        // Typing alone starts detection and the query, without pressing the button. The note typed
        // beforehand becomes the detail title and is stored with the checked order.
        typeNumber(input, "SF1001234567");
        waitForStart(input);
        DetailActivity detail = startNext(input, DetailActivity.class);
        assertEquals("给妈妈的", ((TextView) detail.findViewById(R.id.tv_big_title)).getText().toString());
        ExpressItem stored = findStored("shunfengSF1001234567");
        assertTrue(stored.isChecked());
        assertEquals("给妈妈的", stored.getNote());

        // Only the second query knows this one.
        typeNumber(input, "ZT3003456789");
        waitForStart(input);
        startNext(input, DetailActivity.class);
        assertEquals("快件已到达成都中转部", findStored("zhongtongZT3003456789").getTraces().get(0).getContext());

        // Neither query knows this one: the order may be saved anyway.
        typeNumber(input, "TT7007890123");
        // Waits until a showing dialog has a non-empty message. Saving with the positive button
        // then keeps the order with no traces, ready for a later query.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).length() > 0);
        assertEquals("查询失败：no such parcel\n是否保存“天天 TT7007890123”稍后再查？", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("保存成功", latestToast());
        assertEquals(0, findStored("tiantianTT7007890123").getTraces().size());
    }

    /** The order as a new start of the app reads it from the database. */
    private static ExpressItem findStored(String key) {
        // Reads from the database rather than the manager's memory, so only what was persisted
        // counts; a missing key fails the test.
        for (ExpressItem item : ExpressDatabase.getInstance().getAllOrders()) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }
        throw new AssertionError("not stored: " + key);
    }

    @Test
    public void pickCarrier() {
        InputActivity input = start(InputActivity.class);
        // Detection does not know this number, so the carrier list opens.
        typeNumber(input, "DB6006789012");
        waitForStart(input);
        // The carrier picker is built from the intent the add screen started, so its result is
        // matched against that same intent.
        Intent pick = shadowOf(input).getNextStartedActivity();
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, pick).setup().get();
        ListView companies = (ListView) select.findViewById(R.id.listview_content);
        int position = 0;
        // Walks the adapter until it reaches the company whose code is debangwuliu.
        while (!"debangwuliu".equals(((com.dalvelix.express.common.company.ExpressCompany) companies.getAdapter().getItem(position)).code)) {
            position++;
        }
        companies.performItemClick(null, position, position);
        assertTrue(select.isFinishing());
        // The picker's result code and intent are passed back by hand to the add screen, which
        // then shows the chosen carrier's name.
        shadowOf(input).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("德邦物流", ((TextView) input.findViewById(R.id.txt_company)).getText().toString());

        input.findViewById(R.id.btn_query).performClick();
        waitForStart(input);
        DetailActivity detail = startNext(input, DetailActivity.class);
        // The detail title puts two spaces between carrier and number, unlike the single space in
        // list rows.
        assertEquals("德邦  DB6006789012", ((TextView) detail.findViewById(R.id.tv_big_title)).getText().toString());
    }

    private static DetailActivity openDetail(Bundle bundle) {
        // DetailActivity reads its arguments from a Bundle stored under the extra bundle: the
        // order key as params, success as isSuc, and the failure text as msg.
        Intent intent = new Intent(App.getInstance(), DetailActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static Bundle bundle(String key, boolean success, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("params", key);
        bundle.putBoolean("isSuc", success);
        bundle.putString("msg", msg);
        return bundle;
    }

    @Test
    public void orderDetail() {
        ExpressItem item = query("shunfeng", "SF1001234567");
        DetailActivity detail = openDetail(bundle(item.getKey(), true, null));
        ListView traces = (ListView) detail.findViewById(R.id.listview_content);
        // This order's answer has three traces.
        assertEquals(3, traces.getAdapter().getCount());

        // The phone number in the newest trace is tappable and asks to call.
        TextView text = (TextView) traces.getAdapter().getView(0, null, traces).findViewById(R.id.tv_context);
        // Exactly one clickable span is expected, over the phone number in the newest trace;
        // clicking it raises the call dialog.
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(text);
        assertEquals("拨打电话：13912345678", dialogMessage());

        // Tapping the top area opens a note editor; the new note replaces the title and is
        // persisted to the database.
        detail.findViewById(R.id.layout_top).performClick();
        findEditText(latestDialog().getWindow().getDecorView()).setText("办公室");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("办公室", ((TextView) detail.findViewById(R.id.tv_big_title)).getText().toString());
        assertEquals("办公室", findStored(item.getKey()).getNote());

        // Calling asks first while the setting says so; the call itself falls back to copying.
        shadowOf(detail).clickMenuItem(R.id.action_phone);
        assertEquals("顺丰客服电话：95338", dialogMessage());
        // With the setting off, the call is attempted directly; the toast and the clipboard show
        // it ended by copying the number.
        ExpressManager.getInstance().getStore().otherSetting.setCallEnabled(false);
        shadowOf(detail).clickMenuItem(R.id.action_phone);
        assertEquals("无法拨打，号码已复制", latestToast());
        assertEquals("95338", clipboard());

        shadowOf(detail).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The share chooser wraps an intent whose text is the order's describe output.
        assertEquals(item.describe(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The failure view offers the stored traces.
        DetailActivity failed = openDetail(bundle(item.getKey(), false, "网络连接失败"));
        // With isSuc false, the trace list starts hidden behind the failure text until the
        // last-info button reveals it.
        assertEquals("查询失败：网络连接失败", ((TextView) failed.findViewById(R.id.tv_info)).getText().toString());
        assertEquals(View.GONE, failed.findViewById(R.id.listview_content).getVisibility());
        failed.findViewById(R.id.btn_last_info).performClick();
        assertEquals(View.VISIBLE, failed.findViewById(R.id.listview_content).getVisibility());

        // After ten queries, leaving asks once for a rating.
        ExpressManager.getInstance().getStore().userRecord.setQueryCount(10);
        failed.onBackPressed();
        assertFalse(failed.isFinishing());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(failed.isFinishing());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    private static String clipboard() {
        ClipboardManager manager = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        return manager.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void openOrderFromList() {
        query("shunfeng", "SF1001234567");
        ExpressItem stale = query("yuantong", "YT2002345678");
        // Rewriting the order from its own JSON with a time ten minutes back makes it stale, so a
        // tap queries it again before opening it.
        stale.updateFromJson(stale.getJsonStr(), System.currentTimeMillis() - 10 * 60 * 1000);
        long staleTime = stale.getUpdateTime();
        IndexActivity index = startIndex();

        // The delivered order is fresh: its detail opens at once.
        list(index).performItemClick(null, 1, 1);
        assertEquals(DetailActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());

        // The stale one is queried first.
        list(index).performItemClick(null, 0, 0);
        // Nothing starts right after the tap. The detail opens only once the new query answers,
        // with a later update time and two traces.
        assertNull(shadowOf(index).peekNextStartedActivity());
        waitForStart(index);
        DetailActivity detail = startNext(index, DetailActivity.class);
        assertTrue(stale.getUpdateTime() > staleTime);
        assertEquals(2, ((ListView) detail.findViewById(R.id.listview_content)).getAdapter().getCount());

        // The next query's loading dialog shows on the add screen that asks for it.
        InputActivity input = start(InputActivity.class);
        typeNumber(input, "EM4004567890");
        waitForStart(input);
        // The dialog's context may be wrapped, so ContextWrapper layers are peeled off until an
        // Activity appears. It must be the add screen, not an activity from earlier in the test.
        Context owner = ShadowDialog.getLatestDialog().getContext();
        while (!(owner instanceof android.app.Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        assertEquals(input, owner);
    }

    private static void search(IndexActivity index, String text) {
        // Sets the query without submitting it, then advances the looper half a second so the
        // filtered list is in place before rows are read.
        SearchView searchView = (SearchView) ((Toolbar) index.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        searchView.setQuery(text, false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    @Test
    public void searchOrders() {
        App.firstRun = false;
        ExpressItem delivered = query("shunfeng", "SF1001234567");
        delivered.setNote("给妈妈的");
        query("yuantong", "YT2002345678");
        // An EMS order with a time three days back, 3 × 86400000 ms, is added directly without a
        // query.
        ExpressItem old = ExpressItem.createWithTime("EM4004567890", "ems", System.currentTimeMillis() - 3 * 86400000L);
        ExpressManager.getInstance().addItem(old);
        IndexActivity index = startIndex();

        MenuItem searchItem = ((Toolbar) index.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        assertTrue(searchItem.isVisible());
        searchItem.expandActionView();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.VISIBLE, index.findViewById(R.id.ly_search_filter).getVisibility());
        // Expanding the search shows the filter bar and a count line covering all three orders.
        assertEquals("找到3个快递", last(rows(index)));

        search(index, "给妈妈");
        // Fuzzy matching on part of the note finds one order plus the count line, and an order
        // with a note is titled by that note.
        assertEquals(2, rows(index).size());
        assertTrue(rows(index).get(0).startsWith("给妈妈的|"));
        ((CheckBox) index.findViewById(R.id.btn_search_role_percision)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals("没有找到快递", last(rows(index)));
        search(index, "圆通速递");
        assertEquals("找到1个快递", last(rows(index)));
        search(index, "YT2002345678");
        assertEquals("找到1个快递", last(rows(index)));
        assertTrue(rows(index).get(0).contains("YT2002345678"));
        search(index, "YT2002");
        assertEquals("没有找到快递", last(rows(index)));

        ((CheckBox) index.findViewById(R.id.btn_search_role_percision)).performClick();
        search(index, "");
        ((CheckBox) index.findViewById(R.id.btn_search_role_nochecked)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals("找到2个快递", last(rows(index)));
        ((CheckBox) index.findViewById(R.id.btn_search_role_today)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals("找到1个快递", last(rows(index)));

        // Collapsing hides the filter bar and restores the full list of three orders.
        searchItem.collapseActionView();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, index.findViewById(R.id.ly_search_filter).getVisibility());
        assertEquals("全部：共3个快递", last(rows(index)));
    }

    private static String last(ArrayList<String> rows) {
        return rows.get(rows.size() - 1);
    }

    /** Swipes the first row to the left and taps its swipe-menu item. */
    private static void swipeMenu(IndexActivity index, int item) {
        // A press 10 px from the right edge, dragged 190 px to the left, opens the row's swipe
        // menu. The menu is the row's first child, and item picks one of its buttons by index.
        ListView list = list(index);
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2F;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, list.getWidth() - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, list.getWidth() - 200, y, 0));
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(item).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void longPressItem(IndexActivity index, int position, int item) {
        ListView list = list(index);
        // Calls the long-click listener directly with a null view, then clicks an entry of the
        // resulting list dialog by index.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void orderActions() {
        ExpressItem first = query("yuantong", "YT2002345678");
        ExpressItem second = query("shunfeng", "SF1001234567");
        IndexActivity index = startIndex();

        // Long-press entries 0 to 2 copy the number, copy the description, and offer the carrier's
        // phone number.
        longPressItem(index, 0, 0);
        assertEquals("运单号已复制", latestToast());
        assertEquals("圆通 YT2002345678", clipboard());
        longPressItem(index, 0, 1);
        assertEquals(first.describe(), clipboard());
        longPressItem(index, 0, 2);
        assertEquals("圆通客服电话：95554", dialogMessage());

        // The swipe menu's delete asks first, then moves the order to the recycle bin.
        swipeMenu(index, 1);
        assertTrue(dialogMessage().startsWith("确定删除“圆通 YT2002345678”吗？"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(findStored(first.getKey()).isDeleted());
        // One is subtracted for the count line, so a single order remains listed.
        assertEquals(1, list(index).getAdapter().getCount() - 1);

        // Without the setting, delete asks nothing; "more" opens the same menu as a long press.
        ExpressManager.getInstance().getStore().otherSetting.setDeleteEnabled(false);
        // Entry 3 deletes without confirmation while the delete setting is off.
        longPressItem(index, 0, 3);
        assertTrue(findStored(second.getKey()).isDeleted());

        selectTab(index, 3);
        // In the bin, swipe item 0 opens a five-entry dialog, and item 1 asks to restore. After
        // one order is restored, one order is still marked deleted.
        swipeMenu(index, 0);
        assertEquals(5, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        swipeMenu(index, 1);
        assertTrue(dialogMessage().startsWith("确定还原“"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ExpressDatabase.getInstance().getAllOrders().stream().filter(ExpressItem::isDeleted).count());

        // Entry 3 in the bin deletes permanently and still asks first, leaving a single stored
        // order.
        longPressItem(index, 0, 3);
        assertTrue(dialogMessage().startsWith("确定彻底删除“"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ExpressDatabase.getInstance().getAllOrders().size());

        // With confirmation back on, the last order is deleted through the swipe menu and the bin
        // is emptied via entry 4, leaving both the database and the list empty.
        ExpressManager.getInstance().getStore().otherSetting.setDeleteEnabled(true);
        selectTab(index, 0);
        swipeMenu(index, 1);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        selectTab(index, 3);
        longPressItem(index, 0, 4);
        assertEquals("确定清空回收站吗？", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ExpressDatabase.getInstance().getAllOrders().size());
        assertEquals(View.VISIBLE, index.findViewById(R.id.layout_index_empty).getVisibility());
    }
}
