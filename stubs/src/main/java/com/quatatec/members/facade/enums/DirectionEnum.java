// Stand-in for the members facade's sort direction (the real facade library is not available here).
package com.quatatec.members.facade.enums;

public enum DirectionEnum {
    ASC,
    DESC
}
