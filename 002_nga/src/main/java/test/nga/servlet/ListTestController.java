/*
 * Drives a dependent pair of lists: initList puts three fixed categories in ListData's first list,
 * then updateList rebuilds the second list from the category selected in the first.
 */
package test.nga.servlet;

import java.util.ArrayList;
import java.util.List;

public class ListTestController {

    /**
     * 初期化
     */
    public void initList(ListData data) {
    	
    	List<String> list;
    	
        // Clearing before adding keeps repeated calls from duplicating the three entries.
        if (data != null) {
            list = data.getList1();
            list.clear();
        } else {
            list = new ArrayList<String>();
        }
        
        list.add("\u679c\u7269");
        list.add("\u91ce\u83dc");
        list.add("\u9b5a");
        
        if (data != null) {
            updateList(data);
        }
    }

    
    /**
     * Always clears the second list first, so an index outside 0 to 2 leaves it empty rather than
     * showing stale items.
     */
    public void updateList(ListData data) {
    	List<String> list2 = data.getList2();
    	list2.clear();
        
        // 第1リストの選択位置を取得
        int selected = data.getList1().getSelectedIndex();
        
        // 0は果物
        if (selected == 0) {
        	list2.add("\u3044\u3061\u3054");
        	list2.add("\u308a\u3093\u3054");
        	list2.add("\u304a\u308c\u3093\u3058");
            
        // 1は野菜
        } else if (selected == 1) {
        	list2.add("\u304d\u3083\u3079\u3064");
        	list2.add("\u30ec\u30bf\u30b9");
            
        // 2は魚
        } else if (selected == 2) {
        	list2.add("\u9baa");
        	list2.add("\u9c2f");
        	list2.add("\u79cb\u5200\u9b5a");
        	list2.add("\u9bdb");
        }
    }
}
