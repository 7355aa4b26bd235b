/*
 * Requests multi-play accounts via /YetiSignaling/GetMultiPlayAccounts and reshapes the reply into
 * a uniform structure. The body is UserType plus an optional PlayAppIds list of Value elements.
 * The Parser first collects the MultiPlayAccounts entries of the Codec-parsed reply into a list.
 * It then makes each entry's Accounts field a non-empty list or removes it, and converts Order and
 * IsNew from typed wrappers to plain values. Finally it stores only the resulting list under
 * "data".
 */
package com.sybenex.yetisdk.signaling.request;

import android.text.TextUtils;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.sybenex.yetisdk.data.Codec;
import com.sybenex.yetisdk.data.PermissionList;
import com.sybenex.yetisdk.data.Parameters;
import com.sybenex.yetisdk.packet.Iq;
import com.sybenex.yetisdk.parser.ReplyParser;
import com.sybenex.yetisdk.util.XmlBuilder;

public class GetMultiPlayAccountsRequest extends Iq {
    // request
	private int userType;
	private List<String> playAppIds;

	// response: single records become lists, empty or invalid <Accounts> arrays are removed
	public GetMultiPlayAccountsRequest() {
		super("/YetiSignaling/GetMultiPlayAccounts");
	}


	@Override
	protected String buildBody() {
		StringBuilder buf = new StringBuilder();

		XmlBuilder.appendIntElement(buf, "UserType", this.userType);

		// A null list leaves out PlayAppIds.
		if (this.playAppIds != null) {
			XmlBuilder.appendListElements(buf, "PlayAppIds", "Value", this.playAppIds);
		}

		return buf.toString();
	}

	// Parser
	public static class Parser implements ReplyParser {

		@Override
		public Iq parse(XmlPullParser parser, String xml) {
			GetMultiPlayAccountsRequest req = new GetMultiPlayAccountsRequest();
			Parameters params = Codec.parse(xml);
			PermissionList data = new PermissionList();
			if (params.has("MultiPlayAccounts")) {
				String type = params.getParameters("MultiPlayAccounts").getString("type");
				Object obj = params.getParameters("MultiPlayAccounts").getObject("Value");
				// Only an "array"-typed wrapper is unpacked; any other type leaves data empty.
				// Example: a reply with one record yields a Value that is a single Parameters,
				// which becomes a one-element list.
				if (TextUtils.equals(type, "array")) {
					if (obj instanceof Parameters) {
						Parameters account = (Parameters) obj;
						if (account != null) data.add(account);
					} else if (obj instanceof PermissionList) {
						data = (PermissionList)obj;
					} else {
						// otherwise add an empty list
						obj = new PermissionList();
						// This puts one empty list as an element of data; the later passes skip it
						// because they only act on Parameters elements.
						data.add(obj);
					}
				}
			}
			for (int i=0; i<data.size(); i++) {
				if (data.get(i) instanceof Parameters) {
					Parameters account = data.getParameters(i);
					PermissionList accountsList = new PermissionList();
					if (account.has("Accounts")) {
						String atype = account.getParameters("Accounts").getString("type");
						Object aobj = account.getParameters("Accounts").getObject("Value");
						// Accounts with any other type keep their original wrapper.
						if (TextUtils.equals(atype, "array")) {
							if (aobj instanceof Parameters) {
								Parameters receivers = (Parameters) aobj;
								if (receivers != null) {
									accountsList.add(receivers);
									account.put("Accounts", accountsList);
								} else {
									account.remove("Accounts");
								}
							} else if (aobj instanceof  PermissionList) {
								PermissionList tmpAccountsList = (PermissionList)aobj;
								if (tmpAccountsList.size() > 0) {
									account.put("Accounts", tmpAccountsList);
								} else {
									account.remove("Accounts");
								}
							} else {
								account.remove("Accounts");
							}
						}
					}
				}
			}
			for (int i=0; i<data.size(); i++) {
				if (data.get(i) instanceof Parameters) {
					Parameters acc = data.getParameters(i);
					if (acc.keys().contains("Accounts")) {
						PermissionList accounts = acc.getList("Accounts");
						for (int j=0; j<accounts.size(); j++) {
							if (accounts.get(j) instanceof Parameters) {
								Parameters account = accounts.getParameters(j);
								if (account.has("Order")){
									if (TextUtils.equals(account.getParameters("Order").getString("type"), "number")) {
										// Replaces the {type, content} wrapper with the int from
										// content, so callers read Order as a number.
										account.put("Order", account.getParameters("Order").getInt("content"));
									}
								}
								if (account.has("IsNew")){
									if (TextUtils.equals(account.getParameters("IsNew").getString("type"), "number")) {
										int isNew = account.getParameters("IsNew").getInt("content");
										// Any number other than 1, such as 0 or 2, becomes false.
										account.putBoolean("IsNew", (isNew == 1) ? true : false);
									}
								}
							}
						}
					}
				}
			}
			
			Parameters body = new Parameters();
			body.put("data", data);

			// Other top-level fields of the reply are dropped; the source id holds only {"data":
			// [...]}.
			req.setSourceId(body.toString());
			return req;
		}
	}
}
