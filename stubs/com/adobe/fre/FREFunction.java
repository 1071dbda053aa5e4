// Stand-in for the Adobe AIR runtime's Java API, which no registry serves: the members this project calls.
package com.adobe.fre;

public interface FREFunction {

	FREObject call(FREContext context, FREObject[] args);
}
