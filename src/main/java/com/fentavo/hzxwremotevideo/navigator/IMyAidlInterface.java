/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.fentavo.hzxwremotevideo.navigator;

public interface IMyAidlInterface {
}
