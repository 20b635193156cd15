package com.ixderex.util;

public class HttpsManager {
}
