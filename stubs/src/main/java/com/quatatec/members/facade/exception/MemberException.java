// Stand-in for the members facade's exception (the real facade library is not available here).
package com.quatatec.members.facade.exception;

public class MemberException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
