/*
 * Static tables shared by the decoder, the editing state and layout, holding one open document per
 * process. Units are found by global index, and the section, paragraph, row and page tables refer
 * to that index.
 */
package garlatia.handwriting.data;

import garlatia.handwriting.basicData.DataUnit;
import garlatia.handwriting.model.ParagraphUnit;
import garlatia.handwriting.model.SectionUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档模型的各个索引表，HwEditPanel的构造函数为其填入初始节点
 */
public class ListTable {

	// 全局索引表：文档中的全部数据单元
	public static List<DataUnit> globalIndexTable = new ArrayList<DataUnit>();
	// 节表
	public static List<SectionUnit> sectionTable = new ArrayList<SectionUnit>();
	// 段落表
	public static List<ParagraphUnit> paragraphTable = new ArrayList<ParagraphUnit>();
	// 行索引表
	public static List<RowIndex> rowGlobalIndexTable = new ArrayList<RowIndex>();
	// 页索引表
	public static List<PageIndex> pageGlobalIndexTable = new ArrayList<PageIndex>();
	// 滑动窗口中每页的视图单元
	public static List<List<ViewUnit>> slideWinIndexTable = new ArrayList<List<ViewUnit>>();
	// 滑动窗口的起始页号
	public static int slideWindowStartPageNo = 0;
	// 图像显示方式，0为显示
	public static int imageDisplayStyle = 0;
	// 变更区域的起始、结束全局索引，-1表示没有待处理的变更
	public static int changeStartGlobalIndex = -1;
	public static int changeEndGlobalIndex = -1;
}
