/*
 * Inserts what the user taps in an expression panel into a chat EditText at the cursor. In type 0
 * panels each item is a key naming a public static field of SmileUtils, whose string value becomes
 * a spannable emoji, while the key "delete_expression" deletes backwards instead. Other types
 * insert the item text, wrapped in 【】 for types 2 and 3.
 */
package com.talrivan.action.listener;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.talrivan.action.models.EmojiModels;
import com.talrivan.action.utils.SmileUtils;

import java.lang.reflect.Field;
import java.util.List;

public class OnETextItemClickListener implements AdapterView.OnItemClickListener{

    private EmojiModels models;
    private List<String> stringList;
    private EditText etChatText;
    private Context context;

    public OnETextItemClickListener(Context context,EmojiModels models,EditText editText){
            this.models = models;
            // Items are read by grid position from this list, so its order must match the panel's
            // cells.
            stringList = models.getSmileList();
            etChatText = editText;
            this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //emoji表情的点击处理
        if(models.getType() == 0){
               onEmojiClick(position);
         }else{
            Editable textOfContent = etChatText.getEditableText();
            String temp = stringList.get(position);
            if(models.getType() == 3 || models.getType() == 2){
                temp = "【"+temp+"】";
            }
            int index = etChatText.getSelectionStart();
            addText(index,textOfContent,temp);
         }
    }

    private void addText(int index,Editable content,CharSequence text){
        // getSelectionStart gives -1 when the field has no cursor; then, and for any index past
        // the end, the text is appended instead.
        if (index < 0 || index > content.length()) {
             etChatText.append(text);
        } else{
                // 将表情或文字插入到对应位置
                content.insert(index, text);
                // Writing the content back and placing the cursor at index plus the inserted
                // length lets typing continue right after the new item.
                etChatText.setText(content);
                // 将光标置于插入位置之后
               etChatText.setSelection(index + text.length());
        }

    }

    private void onEmojiClick(int position){
        String key = stringList.get(position);
        try {
            if (!key.equals("delete_expression")) { // 不是删除键，显示表情
                // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                Class<?> clz = Class.forName("com.talrivan.action.utils.SmileUtils");
                Field field = clz.getField(key);
                int index = etChatText.getSelectionStart(); /*获取光标所在位置*/
                Editable content = etChatText.getEditableText();
                Spannable span = SmileUtils.getSmiledText(context, (String) field.get(null));
                // 将表情插入到光标位置
                addText(index, content, span);
            } else {
                // Nothing is deleted when the field is empty or the cursor sits at 0.
                if (TextUtils.isEmpty(etChatText.getText())) {
                    return;
                }
                Editable content = etChatText.getText();
                int selectionStart;
                if (null != content && 0 < (selectionStart = etChatText.getSelectionStart())) {
                    String body = etChatText.getText().toString();
                    String tempStr = body.substring(0, selectionStart);
                    // Removes a whole emoji token at once: with "ab{x}" and the cursor at 5, i is
                    // 2 and cs is "{x}"; if SmileUtils knows that key, characters 2 to 5 go and
                    // "ab" remains, otherwise only the "}" before the cursor is removed.
                    int i = tempStr.lastIndexOf("{");// 获取最后一个表情的位置
                    if (-1 != i) {
                        CharSequence cs = tempStr.substring(i, selectionStart);
                        if (SmileUtils.containsKey(cs.toString())) {
                            etChatText.getEditableText().delete(i, selectionStart);
                        } else{
                            etChatText.getEditableText().delete(selectionStart - 1,selectionStart);
                        }
                    } else{
                            // With no "{" before the cursor a single character is removed.
                            etChatText.getEditableText().delete(selectionStart - 1,selectionStart);
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
