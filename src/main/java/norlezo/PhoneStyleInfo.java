/*
 * Tagged record of one phone's style choice, with template id, version and style id under tags 0,
 * 1 and 2. writeTo skips zero fields, and readFrom passes each field's current value as the
 * default, so a zero that was skipped reads back as zero.
 */
package norlezo;

import tcs.TagInputStream;
import tcs.TagOutputStream;
import tcs.TagStruct;

public final class PhoneStyleInfo extends TagStruct {

	public int templateId = 0;

	public int version = 0;

	public int styleId = 0;

	public PhoneStyleInfo() {
	}

	@Override
	public TagStruct newInit() {
		return new PhoneStyleInfo();
	}

	@Override
	public void writeTo(TagOutputStream ost) {
		if (templateId != 0)
			ost.writeInt(templateId, 0);

		if (version != 0)
			ost.writeInt(version, 1);

		if (styleId != 0)
			ost.writeInt(styleId, 2);
	}

	@Override
	public void readFrom(TagInputStream ist) {
		// The last argument is false here; in this document only SceneSettings.kind, which is
		// always written, is read with true.
		templateId = ist.readInt(templateId, 0, false);

		version = ist.readInt(version, 1, false);

		styleId = ist.readInt(styleId, 2, false);
	}
}
