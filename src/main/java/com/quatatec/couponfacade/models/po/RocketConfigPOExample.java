package com.quatatec.couponfacade.models.po;

/**
 * RocketConfigPO 的查询条件。没有代码在它上面建条件，所以它没有条件方法。
 */
public class RocketConfigPOExample {
}
