// Stand-in for the shared library's page result (the real library is not available here).
package com.quatatec.utils.responseinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.github.pagehelper.Page;

import lombok.Data;

/**
 * One page of results. Built from a list that PageHelper returned, it takes the page number,
 * size and total from it; built from a plain list, the list is the whole result.
 */
@Data
public class PageInfo<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int pageNum;
    private int pageSize;
    private long total;
    private int pages;
    private List<T> list;

    public PageInfo() {
        this.list = new ArrayList<>();
    }

    public PageInfo(List<T> list) {
        this.list = list == null ? new ArrayList<>() : list;
        if (list instanceof Page) {
            Page<?> page = (Page<?>) list;
            this.pageNum = page.getPageNum();
            this.pageSize = page.getPageSize();
            this.total = page.getTotal();
            this.pages = page.getPages();
        } else {
            this.pageNum = 1;
            this.pageSize = this.list.size();
            this.total = this.list.size();
            this.pages = this.list.isEmpty() ? 0 : 1;
        }
    }
}
