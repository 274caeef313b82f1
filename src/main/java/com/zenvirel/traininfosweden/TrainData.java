/*
 * Plain holder for one train's details; every field starts as an empty string, so readers never
 * get null unless a caller assigns one.
 */
package com.zenvirel.traininfosweden;

public class TrainData
{
	public String foretag;
	public String nr;
	public String datum;
	public String fran;
	public String till;
	public String url;
	public String avgDatum;
	public String ankDatum;
	public String tid;
	public String spar;
	public String berTid;
	public String info;
	public TrainData()
	{
		foretag = "";
		nr = "";
		datum = "";
		fran = "";
		till = "";
		
		url = "";
		avgDatum = "";
		ankDatum = "";
		tid = "";
		spar = "";
		berTid = "";
		info = "";
	}
}
