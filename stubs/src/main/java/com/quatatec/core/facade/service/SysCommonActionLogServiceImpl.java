// Stand-in for the core service's action-log bean (the real one sends to the core service, which is not available here).
package com.quatatec.core.facade.service;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import com.quatatec.core.facade.interfaces.SysCommonActionLogService;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Logs each action it is given and keeps the latest {@value #KEPT} in memory (see {@link #actions()}).
 */
@Service
public class SysCommonActionLogServiceImpl implements SysCommonActionLogService {

    static final int KEPT = 1000;

    private static final Logger log = LoggerFactory.getLogger(SysCommonActionLogServiceImpl.class);

    private final LinkedList<Action> actions = new LinkedList<>();

    @Override
    public void collect(String content, Integer operationType, String module) {
        log.info("action log: module={}, operationType={}, content={}", module, operationType, content);
        synchronized (actions) {
            actions.addLast(new Action(content, module));
            if (actions.size() > KEPT) {
                actions.removeFirst();
            }
        }
    }

    /** The recorded actions, oldest first. */
    public List<Action> actions() {
        synchronized (actions) {
            return new ArrayList<>(actions);
        }
    }

    @Data
    @AllArgsConstructor
    public static class Action {
        private String content;
        private String module;
    }
}
