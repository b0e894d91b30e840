package com.fentavo.hzxwremotevideo;

public class CeshiBean {
    private String name;
    private String age;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAge(String age) {
        this.age = age;
    }

    @Override
    public String toString() {
        return "CeshiBean{name='" + name + "', age='" + age + "'}";
    }
}
