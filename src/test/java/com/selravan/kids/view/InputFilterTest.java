/*
 * Puts each name filter on a new EditText and checks what text is kept after setText and after an
 * insert into a field that is nearly full.
 */
package com.selravan.kids.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The name filters' caps, in columns: wide (CJK) characters take two, others one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputFilterTest {

    private static EditText field(InputFilter filter) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setFilters(new InputFilter[]{filter});
        return editText;
    }

    @Test
    public void nameFilterKeepsSixteenColumns() {
        EditText name = field(new MyInputFilter());
        name.setText("abcdefghijklmnopqrst");
        assertEquals("abcdefghijklmnop", name.getText().toString());

        // ab takes 2 columns and each Chinese character 2, so 2 + 7 × 2 = 16 keeps seven of the
        // nine.
        name.setText("ab小明小明小明小明小");
        assertEquals("ab小明小明小明小", name.getText().toString());

        // Typing into a full field adds only what still fits.
        name.setText("abcdefghijklmno");
        // 15 columns leave one free; 小 needs two, so nothing is inserted, not even the x that
        // follows it.
        name.getText().insert(5, "小x");
        assertEquals("abcdefghijklmno", name.getText().toString());
        // x fills the sixteenth column and y is dropped.
        name.getText().insert(5, "xy");
        assertEquals("abcdexfghijklmno", name.getText().toString());
    }

    @Test
    public void fenceNameFilterKeepsTwelveColumns() {
        EditText fence = field(new FenceNameMyInputFilter());
        // The text is 15 characters; the first 12 are kept.
        fence.setText("Grandma's house");
        assertEquals("Grandma's ho", fence.getText().toString());
        // Six characters of two columns fill twelve, so the last two are cut.
        fence.setText("学校学校学校学校");
        assertEquals("学校学校学校", fence.getText().toString());
    }
}
