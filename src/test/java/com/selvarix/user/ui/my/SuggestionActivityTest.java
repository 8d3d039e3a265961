/*
 * Robolectric test that the feedback screen's send button is enabled only while both the content
 * field and the contact field are non-empty, and that sending finishes the screen with a thanks
 * toast. type sets a field's text and then idles the main looper, so the screen's reaction to the
 * edit has run before the button is checked.
 */
package com.selvarix.user.ui.my;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.selvarix.user.AppTestBase;
import com.selvarix.user.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SuggestionActivityTest extends AppTestBase {

    @Test
    public void feedbackIsSentWhenContentAndContactAreGiven() {
        loggedIn();
        SuggestionActivity suggestion = launch(SuggestionActivity.class, new Intent());
        EditText content = suggestion.findViewById(R.id.suggestion_content), phone = suggestion.findViewById(R.id.suggestion_phone);
        Button send = suggestion.findViewById(R.id.btnSuggest);
        assertFalse(send.isEnabled());
        type(content, "希望多一些包间");
        assertFalse(send.isEnabled());
        type(phone, "13800000009");
        assertTrue(send.isEnabled());
        // Clearing the content after both fields were filled must disable the button again, so the
        // state is checked after each edit and not only after the first.
        type(content, "");
        assertFalse(send.isEnabled());
        type(content, "希望多一些包间");
        assertTrue(send.isEnabled());

        send.performClick();
        waitUntil(suggestion::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    private static void type(EditText field, String text) {
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
