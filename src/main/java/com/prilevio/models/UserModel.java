package com.prilevio.models;

/**
 * The answer to a user search. The app reads nothing from it.
 */
public class UserModel {
}
