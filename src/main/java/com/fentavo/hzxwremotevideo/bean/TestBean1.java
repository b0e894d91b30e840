/*
 * Holder for two string fields with plain getters and setters.
 */
package com.fentavo.hzxwremotevideo.bean;

public class TestBean1 {
    private String aaa;
    private String bbbb;

    public String getAaa() {
        return aaa;
    }

    public void setAaa(String aaa) {
        this.aaa = aaa;
    }

    public String getBbbb() {
        return bbbb;
    }

    public void setBbbb(String bbbb) {
        this.bbbb = bbbb;
    }
}
