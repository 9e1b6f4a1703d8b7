/*
 * Builds an in-memory fruit table through a Catalog and fills it with three rows by binding named
 * parameters from a Hashtable. It then prints the result of a query filtered by a bound minimum
 * stock.
 */
package com.syroZo.example;

import java.util.Hashtable;

import com.syroZo.Catalog;

public class Example
{
	public static void main(String[] args) throws Exception
	{
		Catalog catalog = new Catalog();
		catalog.executeUpdate("CREATE TABLE fruit (name VARCHAR(20), price DOUBLE, stock INTEGER)");

		String[] names = {"apple", "pear", "plum"};
		double[] prices = {0.5, 0.8, 0.3};
		int[] stocks = {120, 40, 75};
		for (int i=0;i<names.length;++i)
		{
			Hashtable row = new Hashtable();
			row.put("name", names[i]);
			row.put("price", Double.valueOf(prices[i]));
			row.put("stock", Integer.valueOf(stocks[i]));
			catalog.executeUpdate("INSERT INTO fruit VALUES (:name, :price, :stock)", row);
		}

		Hashtable limit = new Hashtable();
		limit.put("least", Integer.valueOf(50));
		// Here :least is 50, so pear (stock 40) is filtered out. The worth values are apple 0.5 *
		// 120 = 60.0 and plum 0.3 * 75 = 22.5, listed highest first.
		System.out.println(catalog.executeQuery("SELECT name, price * stock AS worth FROM fruit WHERE stock >= :least ORDER BY worth DESC", limit));
	}
}
