package com.jaldarix.models.v2;

/**
 * Token of the registration answer (Register).
 */
public class Login extends Token {

}
