// Stand-in for the shared base library's list result (the real library is not available here).
package com.quatatec.base.common.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ListResultBean<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<T> result;
}
