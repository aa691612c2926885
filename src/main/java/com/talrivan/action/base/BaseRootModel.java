package com.talrivan.action.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONObject;

public class BaseRootModel implements Serializable {

	private static final long serialVersionUID = 7956707830506931300L;

	public void initWithJsonObject(JSONObject jo) {

	}

	/**
	 * 深度Clone,即子类在clone的时候要把父类也clone.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Deep copy by serializing this object and reading it back, so everything reachable from
		// it must be Serializable. On IOException or ClassNotFoundException the trace is printed
		// and null is returned.
		Object o = null;
		try {
			// Write the object out to a byte array
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(this);

			// Make an input stream from the byte array and read a copy of the
			// object back in.
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			ObjectInputStream in = new ObjectInputStream(bis);
			o = in.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return o;
	}

}
