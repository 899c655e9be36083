/*
 * Sends a letter in a conversation and checks it both appears and persists. A second screen for
 * the same letter id must load it again.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.MessageEntity;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    @ClassRule
    public static final StubServerRule stub = new StubServerRule();

    /**
     * The extra is a MessageEntity parsed from JSON carrying only an id, so every other field
     * stays at its default; the id picks the conversation.
     */
    private static ChatActivity open(String letterId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("message", new Gson().fromJson("{\"id\":\"" + letterId + "\"}", MessageEntity.class));
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void sentLetterIsShownAndKeptInTheConversation() throws Exception {
        EZFMApplication.getInstance().getTempData().login("chat-session", "", "", "13800000071");
        ChatActivity chat = open("41");
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        EditText input = chat.findViewById(R.id.editText);
        input.setText("请问节目几点重播？");
        // Sending goes through the keyboard's send action on the input, not a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);

        // The list holding exactly one item means the sent letter arrived; the input is expected
        // to be cleared by then.
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("", input.getText().toString());

        // A freshly built screen has its own adapter, so seeing one item here means the letter was
        // kept beyond the first screen and loaded again.
        RecyclerView reopened = open("41").findViewById(R.id.recyclerView);
        Screens.waitUntil(() -> reopened.getAdapter().getItemCount() == 1);
    }
}
