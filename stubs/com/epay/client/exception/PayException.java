/*
 * Stand-in for com.epay.client.exception.PayException of the payment gateway client library
 * (no registry serves it): the error its calls throw.
 */
package com.epay.client.exception;

public class PayException extends Exception {
	public PayException(String msg) {
		super(msg);
	}
}
