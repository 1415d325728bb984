// Stand-in for the MSP SDK's Request: the pending call that an inner callback answers.
package com.heytap.msp.bean;

public class Request {
}
