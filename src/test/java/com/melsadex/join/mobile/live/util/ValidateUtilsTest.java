package com.melsadex.join.mobile.live.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The real-name form's checks: a Han name, an ID number whose last character is its check code, a mobile number. */
public class ValidateUtilsTest {

    @Test
    public void theIdNumberMustCarryItsCheckCode() {
        assertTrue(ValidateUtils.isValidIdCard("11010519491231002X"));
        assertTrue(ValidateUtils.isValidIdCard("11010519491231002x"));
        assertFalse(ValidateUtils.isValidIdCard("110105194912310021"));
        assertFalse(ValidateUtils.isValidIdCard("11010519491331002X"));
    }

    @Test
    public void namesAreHanAndPhonesAreMainlandMobiles() {
        assertTrue(ValidateUtils.isValidName("欧阳娜娜"));
        assertFalse(ValidateUtils.isValidName("Zhang San"));
        assertTrue(ValidateUtils.isPhoneNumber("13800000002"));
        assertFalse(ValidateUtils.isPhoneNumber("12800000002"));
    }
}
