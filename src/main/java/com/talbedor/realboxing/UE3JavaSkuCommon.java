/*
 * Plain data holder for one store product, handed to native code inside an array.
 */
package com.talbedor.realboxing;

/**
 * One store product as the engine receives it in NativeCallback_MicroTransactionsHandleQueryPurchasesResult.
 */
public class UE3JavaSkuCommon
{
	/**
	 * All fields are public and mutable; only sku and price have getters, and every value,
	 * including prices, is kept as text.
	 */
	public String sku;
	public String price;
	public String title;
	public String description;
	public String currencyCode;
	public String priceMicros;

	public UE3JavaSkuCommon(String sku, String price, String title, String description, String currencyCode, String priceMicros)
	{
		this.sku = sku;
		this.price = price;
		this.title = title;
		this.description = description;
		this.currencyCode = currencyCode;
		this.priceMicros = priceMicros;
	}

	public String getSku()
	{
		return sku;
	}

	public String getPrice()
	{
		return price;
	}
}
