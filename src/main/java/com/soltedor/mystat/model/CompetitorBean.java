package com.soltedor.mystat.model;

/** A competitor app from the server config. */
public class CompetitorBean {
}
