/*
 * A serializable scene item record whose eight fields map to numeric tags 0 through 7; writeTo and
 * readFrom must keep the same field-to-tag pairing.
 */
package norlezo;

import tcs.BaseStruct;
import tcs.StructReader;
import tcs.StructWriter;

/**
 * 场景小条目描述
 */
public final class SceneItem extends BaseStruct {

    public SceneItem() {
        id = 0;
        type = 0;
        status = 0;
        defaultStyleId = 0;
        flags = 0;
        template = "";
        info = "";
        categoryId = 0;
    }

    @Override
    public BaseStruct newInit() {
        return new SceneItem();
    }

    public int id;
    public int type;
    public int status;
    public int defaultStyleId;
    public int flags;
    public String template;
    public String info;
	// 附加信息标记
    public int categoryId;

	/**
	 * Ints equal to zero and null strings are skipped. A freshly constructed item, whose ints are
	 * 0 and whose strings are empty, therefore writes only tags 5 and 6.
	 */
	@Override
	public void writeTo(StructWriter _os) {

		if( id != 0 )
			_os.writeInt( id, 0 );
		
		if( type != 0 )
			_os.writeInt( type, 1 );
		
		if( status != 0 )
			_os.writeInt( status, 2 );
		
		if( defaultStyleId != 0 )
			_os.writeInt( defaultStyleId, 3 );
		
		if( flags != 0 )
			_os.writeInt( flags, 4 );
		
		if( template != null )
			_os.writeString( template, 5 );
		
		if( info != null )
			_os.writeString( info, 6 );

		if( categoryId != 0 )
			_os.writeInt( categoryId, 7 );

	}

	@Override
	public void readFrom(StructReader _is) {

		// Each int read passes the field's current value along with its tag, while strings are
		// read by tag alone.
		id = _is.readInt( id, 0, false );
		type = _is.readInt( type, 1, false );
		status = _is.readInt( status, 2, false );
		defaultStyleId = _is.readInt( defaultStyleId, 3, false );
		flags = _is.readInt( flags, 4, false );
		template = _is.readString( 5, false );
		info = _is.readString( 6, false );
		categoryId = _is.readInt( categoryId, 7, false );

	}

}
