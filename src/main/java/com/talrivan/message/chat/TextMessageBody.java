/*
 * Text message body made Parcelable by its one String field. writeToParcel writes that field, and
 * CREATOR rebuilds the body through the private Parcel constructor, which reads it back.
 */
package com.talrivan.message.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class TextMessageBody extends MessageBody {

	String message;
	
	public TextMessageBody(String message){
		this.message=message;
	}
	
	public String getMessage(){
		return message;
	}

    @Override
    public String toString() {
        // Example: a body "hi" prints as txt:"hi".
        return "txt:\"" + message + "\"";
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must stay in step with the single readString in the Parcel constructor.
		dest.writeString(message);
	}
	
	public static final Parcelable.Creator<TextMessageBody> CREATOR = new Parcelable.Creator<TextMessageBody>() {
		@Override
		public TextMessageBody createFromParcel(Parcel source) {
			return new TextMessageBody(source);
		}
		@Override
		public TextMessageBody[] newArray(int size) {
			return new TextMessageBody[size];
		}
	};
	private TextMessageBody(Parcel in){
		message = in.readString();
	}

}
