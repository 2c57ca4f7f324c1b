// Stand-in for the sskz library's PhoneUitl (sic; not served): checks a Chinese mobile number,
// 11 digits starting with 1 and a second digit from 3 to 9.
package com.sskz.library.utils;

public class PhoneUitl {

    public static boolean isPhone(String phone) {
        return phone.matches("1[3-9]\\d{9}");
    }
}
