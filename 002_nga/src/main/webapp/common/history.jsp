<%@ page contentType="text/xml; charset=UTF-8" pageEncoding="UTF-8"
    import="nga.model.History, nga.servlet.CongaServlet, nga.servlet.WriterUtil, nga.servlet.dsp.adapter.UserDataManager" %><%
History history = (History) UserDataManager.get(CongaServlet.getServiceInfo(request), "find-key");
%><?xml version="1.0" encoding="UTF-8"?>
<history><% if (history != null) { for (String key : history) { %>
<key><%= WriterUtil.format(key) %></key><% } } %>
</history>
