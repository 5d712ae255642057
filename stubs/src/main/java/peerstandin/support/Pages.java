// Stand-in support: the peers' paging, cuts one page out of a list.
package peerstandin.support;

import java.util.ArrayList;
import java.util.List;

import com.quatatec.utils.responseinfo.PageInfo;

public final class Pages {

    private Pages() {
    }

    /** Page pageNumber (from 1; null or below 1 means 1) of pageSize rows (null or below 1 means 10). */
    public static <T> PageInfo<T> page(List<T> all, Integer pageNumber, Integer pageSize) {
        int num = pageNumber == null || pageNumber < 1 ? 1 : pageNumber;
        int size = pageSize == null || pageSize < 1 ? 10 : pageSize;
        int from = (int) Math.min((long) (num - 1) * size, all.size());
        int to = Math.min(from + size, all.size());
        PageInfo<T> page = new PageInfo<>(new ArrayList<>(all.subList(from, to)));
        page.setPageNum(num);
        page.setPageSize(size);
        page.setTotal(all.size());
        page.setPages((all.size() + size - 1) / size);
        return page;
    }
}
