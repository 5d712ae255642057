// Stand-in for the message service's mini-program subscribe message (the real facade library is not available here).
package com.quatatec.messagefacade.models.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class SubscribeMessageVO<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /** the message fields of one scene (receive, use, expire) */
    private T messageInfo;
}
