/*
 * Tagged record linking a phone number to a mode, a list of PhoneStyleInfo and a list of ids,
 * under tags 0 to 3. The static one-element lists are the objects readFrom passes to readObject
 * for the two list tags.
 */
package norlezo;

import java.util.ArrayList;

import tcs.TagInputStream;
import tcs.TagOutputStream;
import tcs.TagStruct;

public final class SceneBundle extends TagStruct {
	/**
	 * Holds one default PhoneStyleInfo and is given to readObject for tag 2.
	 */
	static ArrayList<PhoneStyleInfo> items = new ArrayList<PhoneStyleInfo>();
	static {
		items.add(new PhoneStyleInfo());
	}

	/**
	 * Holds one Integer 0 and is given to readObject for tag 3.
	 */
	static ArrayList<Integer> defaultIds = new ArrayList<Integer>();
	static {
		Integer id = 0;
		defaultIds.add(id);
	}

	public String phoneNum = "";

	public int mode = 0;

	public ArrayList<PhoneStyleInfo> styleInfoList = null;

	public ArrayList<Integer> idList = null;

	public SceneBundle() {
	}


	@Override
	public void writeTo(TagOutputStream ost) {
		// phoneNum starts as "", so it is written unless set to null; the lists are written only
		// when not null.
		if (null != phoneNum)
			ost.writeString(phoneNum, 0);

		if (mode != 0)
			ost.writeInt(mode, 1);

		if (null != styleInfoList)
			ost.writeList(styleInfoList, 2);

		if (null != idList)
			ost.writeList(idList, 3);

	}

	@Override
	public TagStruct newInit() {
		return new SceneBundle();
	}

	@Override
	public void readFrom(TagInputStream ist) {
		phoneNum = ist.readString(0, false);
		mode = ist.readInt(mode, 1, false);
		// readObject's result is cast to the list type without a check.
		styleInfoList = (ArrayList<PhoneStyleInfo>) (ist.readObject(items, 2, false));

		idList = (ArrayList<Integer>) (ist.readObject(defaultIds, 3, false));

	}
}
