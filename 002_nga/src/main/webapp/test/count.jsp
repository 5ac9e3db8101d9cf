<%@ page contentType="text/xml; charset=UTF-8" pageEncoding="UTF-8"
    import="nga.servlet.CongaServlet, test.nga.servlet.TestData" %><%
TestData data = (TestData) CongaServlet.getServiceInfo(request).getPageObject();
%><?xml version="1.0" encoding="UTF-8"?>
<count><%= data.getNum() %></count>
