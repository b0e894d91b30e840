/*
 * Builds a list of three CeshiBean entries with age and name set, then prints the first entry's
 * toString output if its name starts with "js" or "zf".
 */
package com.fentavo.hzxwremotevideo;

import java.util.ArrayList;
import java.util.Iterator;

public class CeshiDemo {
    public static void main(String[] args) {
        ArrayList<CeshiBean> list = new ArrayList<>();
        CeshiBean jsBean = new CeshiBean();
        jsBean.setAge("1");
        jsBean.setName("js1");

        CeshiBean zfBean = new CeshiBean();
        zfBean.setAge("2");
        zfBean.setName("zf1");

        CeshiBean adminBean = new CeshiBean();
        adminBean.setAge("3");
        adminBean.setName("admin1");

        list.add(jsBean);
        list.add(zfBean);
        list.add(adminBean);

        Iterator iterator = list.iterator();
        // This is an if, not a loop, so only the first element is examined. With js1 added first,
        // only that bean is printed, and zf1 and admin1 are never checked.
        if (iterator.hasNext()) {
            CeshiBean next = (CeshiBean) iterator.next();
            if (next.getName().startsWith("js") || next.getName().startsWith("zf")) {
                System.out.println(next.toString());
            }
        }
    }
}
