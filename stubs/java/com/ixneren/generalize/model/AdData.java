/*
 * Stand-in for the in-house ad client's chapter ad data (com.ixneren.generalize.model.AdData); the reader
 * only passes it around.
 */
package com.ixneren.generalize.model;

public class AdData {
}
