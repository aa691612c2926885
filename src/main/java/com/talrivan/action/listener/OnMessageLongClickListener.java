/*
 * Builds an operations dialog when a chat message in the play screen is long-pressed, with choices
 * set by the message's type and speaker at that moment. TXT and DRAMA messages can be copied as
 * plain text to the clipboard. Messages other than DRAMA can be deleted or switched between being
 * spoken by me and by the actor, with the change saved through ActionChatDb; a DRAMA message can
 * only be deleted. Each change refreshes the adapter.
 */
package com.talrivan.action.listener;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.talrivan.action.R;
import com.talrivan.action.adapters.ActionPlayAdapter;
import com.talrivan.action.widget.dialog.ActionChooseDialog;
import com.talrivan.message.db.ActionChatDb;
import com.talrivan.message.db.ActionConversation;
import com.talrivan.message.db.ActionMessage;

public class OnMessageLongClickListener implements View.OnLongClickListener{

    private Context context;
    private ActionMessage message;
    private ActionChooseDialog actionDialog;
    private ActionPlayAdapter actionPlayAdapter;
    private ActionPlayAdapter.ViewHolder holder;
    private ActionConversation conversation;
    /**
     * Looked up once from the context's clipboard service and reused for every copy.
     */
    private final ClipboardManager clipboard;

    public OnMessageLongClickListener(Context context, ActionPlayAdapter actionPlayAdapter,ActionMessage message,ActionPlayAdapter.ViewHolder holder,ActionConversation conversation){
           this.actionPlayAdapter = actionPlayAdapter;
           this.context = context;
           this.message = message;
           this.holder = holder;
           this.conversation = conversation;
           clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public boolean onLongClick(View v) {
          // A new dialog is made on each long press, so items never carry over from an earlier
          // press.
          actionDialog = new ActionChooseDialog(context).setTitle(R.string.operate);
          if(message.getType() == ActionMessage.Type.TXT || message.getType() == ActionMessage.Type.DRAMA){
              actionDialog.addItem(R.string.copy, new View.OnClickListener() {

                 @Override
                 public void onClick(View v) {
                   // The clip has no label and holds the message body; a toast confirms the copy.
                   clipboard.setPrimaryClip(ClipData.newPlainText(null, message.getMsgbody()));
                   Toast.makeText(context,context.getString(R.string.message_copied),Toast.LENGTH_SHORT).show();
                 }
              });
         }

         if(message.getType() != ActionMessage.Type.DRAMA) {
             actionDialog.addItem(R.string.delete, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes the message from its conversation, then redraws the list through the
                    // adapter.
                    conversation.removeMessage(message);
                    actionPlayAdapter.refresh();
                }
             });

             // Only ME switches to ACTOR; any other speaker switches to ME.
             if (message.getWhoSpeak() == ActionMessage.WhoSpeak.ME) {
                  actionDialog.addItem(R.string.change_to_actor_speak, new View.OnClickListener() {
                   @Override
                       public void onClick(View v) {
                         message.setWhoSpeak(ActionMessage.WhoSpeak.ACTOR);
                         // The updated message is converted with tranformToAMessage before
                         // updateWhoSpeak stores the new speaker.
                         ActionChatDb.getInstance().updateWhoSpeak(ActionMessage.tranformToAMessage(message));
                         actionPlayAdapter.refresh();
                    }
                    }, true);
             } else {
                      actionDialog.addItem(R.string.change_to_me_speak, new View.OnClickListener() {
                        @Override
                         public void onClick(View v) {
                         message.setWhoSpeak(ActionMessage.WhoSpeak.ME);
                         actionPlayAdapter.refresh();
                         ActionChatDb.getInstance().updateWhoSpeak(ActionMessage.tranformToAMessage(message));
                   }
                    }, true);
             }

         }else{
            actionDialog.addItem(R.string.delete, new View.OnClickListener() {
             @Override
              public void onClick(View v) {
                  conversation.removeMessage(message);
                  actionPlayAdapter.refresh();
                 }
            },true);
         }
        // Returning true consumes the long press, so no ordinary click is fired for it.
        return true;
    }
}
