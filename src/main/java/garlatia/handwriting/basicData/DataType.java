/*
 * getDataType returns one of the unit kinds, and a control unit's getCtrlType returns
 * TYPE_CTRL_SPACE or TYPE_CTRL_ENTER.
 */
package garlatia.handwriting.basicData;

/**
 * 数据单元的类型，以及控制单元的种类
 */
public enum DataType {
	TYPE_CHAR, TYPE_IMAGE, TYPE_CONTROL, TYPE_BITMAP, TYPE_CALLIGRAPHY, TYPE_CTRL_SPACE, TYPE_CTRL_ENTER
}
