package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.AddressActivity;
import sh.diqi.fadaojia.data.address.Address;
import sh.diqi.fadaojia.data.order.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * End-to-end tests of AddressActivity: the list's default and delete buttons, picking an address
 * for an order, and the add and edit form with its checks. Tests seed addresses through the
 * backend, drive the screen by visible text, and read the backend's state back with addresses and
 * address to confirm what was saved.
 */
public class AddressJobTest extends AppTestSupport {

    private static Map addAddress(String name, String mobile) {
        return api("POST", "addresses", null, map("name", name, "mobile", mobile, "address", name + "的宿舍"));
    }

    private static List<Map> addresses() {
        return api("GET", "addresses", null, null);
    }

    private static Map address(String name) {
        // The first address with this name, or null. It is fetched again on every call, so it
        // reflects the backend's current state.
        return addresses().stream().filter(a -> name.equals(a.get("name"))).findFirst().orElse(null);
    }

    /** Taps the button with this text in the list row that shows rowText. */
    private static void tapInRow(Activity activity, String rowText, String button) {
        // Climbs from the text to the view directly under the list and searches only that row, so
        // a same-named button in another row is never tapped.
        View row = findText(activity, rowText);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        tap(findText(row, button));
    }

    private static EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    /** The personal tab's address list sets the default and deletes after confirming. */
    @Test
    public void managesAddresses() {
        useFirstCampus();
        signUp("13900000022", "secret22");
        addAddress("李四", "13800000001");
        addAddress("王五", "13800000002");

        AddressActivity list = launch(AddressActivity.class);
        String text = screenText(list);
        // The list shows the mobile masked under the name, for example 13800000001 as 138****0001.
        assertTrue(text, text.contains("管理地址") && text.contains("李四\n138****0001"));

        tapInRow(list, "王五", "默认地址");
        // using is the backend's default flag, and it moves to 王五 and off 李四.
        assertEquals(true, address("王五").get("using"));
        assertEquals(false, address("李四").get("using"));

        tapInRow(list, "李四", "删除");
        tapDialogText("确定");
        assertEquals(1, addresses().size());
        assertFalse(screenText(list).contains("李四"));
    }

    /** Deleting needs the confirmation; the default chosen again sends nothing. */
    @Test
    public void deleteNeedsConfirmationAndDefaultAgainIsNoOp() {
        useFirstCampus();
        signUp("13900000023", "secret23");
        addAddress("李四", "13800000001");
        AddressActivity list = launch(AddressActivity.class);

        tapInRow(list, "李四", "删除");
        tapDialogText("取消");
        tapInRow(list, "李四", "默认地址");
        assertEquals(1, addresses().size());
        // Cancelling the delete and choosing the current default again must send no PATCH and no
        // DELETE at all.
        assertFalse(backend.log().stream().anyMatch(l -> l.startsWith("PATCH") || l.startsWith("DELETE")));
    }

    /** Opened from the order header, a tapped address goes back to the order. */
    @Test
    public void picksAnAddressForTheOrder() {
        useFirstCampus();
        signUp("13900000024", "secret24");
        addAddress("李四", "13800000001");
        String wang = (String) addAddress("王五", "13800000002").get("objectId");
        Order order = Order.parse(api("POST", "checkout", null, map("item-cola", 1)));
        // The order carries the current default, the address served under addresses/using.
        order.setAddress(Address.parse((Map) api("GET", "addresses/using", null, null)));

        // An order passed under arg_order opens the list in picking mode, titled 选择地址.
        AddressActivity list = launch(AddressActivity.class, new Intent().putExtra("arg_order", order));
        assertTrue(screenText(list).contains("选择地址"));
        tapText(list, "王五");

        // Tapping a row finishes the screen at once and returns the picked Address under the extra
        // address.
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Address picked = (Address) shadowOf(list).getResultIntent().getSerializableExtra("address");
        assertEquals(wang, picked.getObjectId());
    }

    /** A new address is typed in and saved, then edited with its masked mobile left alone. */
    @Test
    public void addsAndEditsAnAddress() {
        useFirstCampus();
        signUp("13900000025", "secret25");
        AddressActivity list = launch(AddressActivity.class);

        tapText(list, "新增收货地址");
        // The form shows the campus chosen by useFirstCampus.
        assertTrue(screenText(list).contains("复旦大学(邯郸校区)"));
        field(list, R.id.name).setText("赵六");
        field(list, R.id.mobile).requestFocus();
        field(list, R.id.mobile).setText("13800000003");
        field(list, R.id.address).setText("4号楼404");
        tapText(list, "保存");
        waitUntil("the list again", () -> screenText(list).contains("赵六"));
        Map saved = address("赵六");
        assertEquals("13800000003", saved.get("mobile"));
        assertEquals("4号楼404", saved.get("address"));

        tapInRow(list, "赵六", "编辑");
        assertTrue(screenText(list).contains("编辑收货地址"));
        // When editing, the mobile shows masked; saving without touching it must keep the stored
        // number rather than the masked text.
        assertEquals("138****0003", field(list, R.id.mobile).getText().toString());
        field(list, R.id.address).setText("5号楼505");
        tapText(list, "保存");
        waitUntil("the list again", () -> screenText(list).contains("5号楼505"));
        assertEquals("13800000003", address("赵六").get("mobile"));
    }

    /** Name, mobile and detail are checked in that order before anything is sent. */
    @Test
    public void addressInputIsChecked() {
        useFirstCampus();
        signUp("13900000026", "secret26");
        AddressActivity list = launch(AddressActivity.class);
        tapText(list, "新增收货地址");

        tapText(list, "保存");
        assertEquals("请填写收货人名称", lastToast());
        field(list, R.id.name).setText("赵六");
        // Empty, ten digits, a number not starting with 1, and the masked form are each refused
        // with the same toast.
        for (String mobile : new String[]{"", "1380000000", "23800000000", "138****0000"}) {
            field(list, R.id.mobile).setText(mobile);
            tapText(list, "保存");
            assertEquals(mobile, "请输入正确的手机号码", lastToast());
        }
        // Spaces around a valid number pass the mobile check, so the empty detail is what stops
        // this save.
        field(list, R.id.mobile).setText(" 13800000003 ");
        tapText(list, "保存");
        assertEquals("请填写详细地址", lastToast());
        // None of the refused saves reached the backend.
        assertTrue(addresses().isEmpty());

        // After focus leaves the mobile field and returns, the field is empty, so the number typed
        // earlier is gone.
        field(list, R.id.address).requestFocus();
        field(list, R.id.mobile).requestFocus();
        assertEquals("", field(list, R.id.mobile).getText().toString());
    }
}
